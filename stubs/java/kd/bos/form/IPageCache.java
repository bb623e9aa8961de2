package kd.bos.form;

/**
 * Stand-in for the host platform's IPageCache: texts a page keeps between requests, by key.
 */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
