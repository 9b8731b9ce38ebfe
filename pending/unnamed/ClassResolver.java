/*
 * Turns a class reference into a Class loaded through the held loader without initialising it,
 * then wraps the mb2.q result in c10; a class that is not found, or a null q result, gives null.
 */
package unnamed;

public final class ClassResolver {
    public final ClassLoader loader;

    public ClassResolver(ClassLoader classLoader) {
        this.loader = classLoader;
    }

    public c10 resolveClass(sp classRef, i51 metadata) {
        classRef.getClass();
        metadata.getClass();
        // Dots in the relative name become '$', the JVM form for nested classes, so "Outer.Inner"
        // turns into "Outer$Inner"; the g() prefix is added unless g().d() is true.
        String className = classRef.h().b().replace('.', '$');
        className.getClass();
        if (!classRef.g().d()) {
            className = classRef.g() + "." + className;
        }
        ClassLoader classLoader = this.loader;
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            // a missing class yields a null result
        }
        if (clazz != null) {
            k72 loaded = mb2.q(clazz);
            return loaded != null ? new c10(loaded, 20) : null;
        }
        return null;
    }
}
