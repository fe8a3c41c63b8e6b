package com.github.a810587921.GlobalShop;

import java.net.URL;
import java.net.URLClassLoader;

// The class loader of one currency jar.
public class ExternalClassLoader extends URLClassLoader {
    public ExternalClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
