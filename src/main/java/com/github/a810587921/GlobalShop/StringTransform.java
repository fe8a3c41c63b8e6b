package com.github.a810587921.GlobalShop;

// One step applied to each line of a message.
public interface StringTransform {
    String transform(String line);
}
