/*
 * Stand-in backend server (stands in for the app's cloud backend): the files it serves. Stored
 * media under /media/ (avatars, detection pictures, recordings, the package file the in-app updater
 * downloads).
 */
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Keeps a file; gives its path below the server's base URL. */
    String put(String name, byte[] data) {
        files.put(name, data);
        return "/media/" + name;
    }

    /** Drops a stored file, by the URL it was handed out under. */
    void remove(String url) {
        if (url != null) {
            files.remove(url.substring(url.lastIndexOf('/') + 1));
        }
    }

    byte[] get(String name) {
        return files.get(name);
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /** A plain picture: one colour with one block of another, as a JPEG. */
    static byte[] jpeg(int width, int height, int background, int block) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inBlock = x > width * 2 / 5 && x < width * 3 / 5 && y > height / 4 && y < height * 4 / 5;
                img.setRGB(x, y, inBlock ? block : background);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The update package: a small zip holding the release notes. */
    static byte[] apk(String version, String notes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("RELEASE.txt"));
            zip.write(("Version " + version + "\n" + notes + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
