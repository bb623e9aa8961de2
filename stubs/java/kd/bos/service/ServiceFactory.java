package kd.bos.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Stand-in for the host platform's ServiceFactory: hands out service implementations from a registry
 * that the project's resources fill. Every class-path resource {@code services/*.properties} (in a
 * folder or a jar) holds lines {@code <ServiceName>=<fully.qualified.ImplClass>}; an implementation is
 * created once (public no-arg constructor) and then reused. A service interface is looked up under
 * its full name, then its simple name.
 */
public class ServiceFactory {

    private static final String FOLDER = "services/";

    private static Map<String, String> registry;

    private static final Map<String, Object> INSTANCES = new HashMap<>();

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        String name = getRegistry().containsKey(serviceClass.getName()) ? serviceClass.getName()
                : serviceClass.getSimpleName();
        return (T) getService(name);
    }

    /**
     * 按注册的服务名取服务实现（同一服务只创建一次）
     *
     * @param serviceName 服务名，如 EarlyWarnService
     * @return 服务实现
     */
    public static synchronized Object getService(String serviceName) {
        Object service = INSTANCES.get(serviceName);
        if (service != null) {
            return service;
        }
        String className = getRegistry().get(serviceName);
        if (className == null) {
            throw new IllegalStateException("service not registered: " + serviceName);
        }
        try {
            service = Class.forName(className, true, loader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + serviceName + ": " + className, e);
        }
        INSTANCES.put(serviceName, service);
        return service;
    }

    private static synchronized Map<String, String> getRegistry() {
        if (registry == null) {
            Map<String, String> map = new HashMap<>();
            try {
                Enumeration<URL> roots = loader().getResources(FOLDER);
                while (roots.hasMoreElements()) {
                    for (URL file : listProperties(roots.nextElement())) {
                        read(file, map);
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("cannot read the service registry", e);
            }
            registry = map;
        }
        return registry;
    }

    private static List<URL> listProperties(URL folder) throws IOException, URISyntaxException {
        List<URL> files = new ArrayList<>();
        if ("jar".equals(folder.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) folder.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(FOLDER) && name.endsWith(".properties")
                            && name.indexOf('/', FOLDER.length()) < 0) {
                        files.add(new URL("jar:" + connection.getJarFileURL() + "!/" + name));
                    }
                }
            }
        } else {
            try (Stream<Path> paths = Files.list(Paths.get(folder.toURI()))) {
                paths.filter(p -> p.toString().endsWith(".properties")).sorted()
                        .forEach(p -> files.add(toUrl(p)));
            }
        }
        return files;
    }

    private static URL toUrl(Path path) {
        try {
            return path.toUri().toURL();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void read(URL file, Map<String, String> map) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = file.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        for (String name : properties.stringPropertyNames()) {
            map.put(name.trim(), properties.getProperty(name).trim());
        }
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ServiceFactory.class.getClassLoader();
    }
}
