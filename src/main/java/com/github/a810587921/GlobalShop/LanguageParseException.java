package com.github.a810587921.GlobalShop;

// A line of the language file that does not parse.
public class LanguageParseException extends Exception {
    public LanguageParseException(int line) {
        super("line " + line);
    }
}
