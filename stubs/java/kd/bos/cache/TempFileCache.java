/**
 * Stand-in for the host platform's TempFileCache: temporary files kept in memory and served by url.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * 保存临时文件并返回其 url；timeout（秒）在这里不起作用，文件保留到进程结束
     */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = "tempfile/" + UUID.randomUUID() + "/" + name;
        files.put(url, out.toByteArray());
        return url;
    }

    /**
     * 按 url 读取临时文件；url 不存在时返回 null
     */
    public InputStream getInputStream(String url) {
        byte[] content = files.get(url);
        return content == null ? null : new ByteArrayInputStream(content);
    }
}
