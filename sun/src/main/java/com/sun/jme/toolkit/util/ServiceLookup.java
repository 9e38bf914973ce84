package com.sun.jme.toolkit.util;

@Deprecated
public class ServiceLookup {

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<T> serviceClass) {
        try {
            ClassLoader loader = serviceClass.getClassLoader();
            // The first class named in the resource, past comments and blank lines, is used. Any
            // failure to read, load or instantiate comes back as an IllegalArgumentException.
            String className = ResourceHelper.getResourceContents(loader,
                "META-INF/services/"+serviceClass.getName()).replaceAll("#.*", "").trim().split("\\s+")[0];
            return (T) loader.loadClass(className).newInstance();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
