/*
 * Stand-in backend server (stands in for the app's cloud backend and its web pages): the files it
 * serves. Stored media under /media/ (avatars, detection pictures, recordings, the package file the
 * in-app updater downloads), and the plain pages the app's WebViews open.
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

    /** Drops a stored file, by name or by its URL. */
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
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /**
     * The pages the WebViews open: /{zh|en|ja}_xy.html (user agreement), /{lang}_ys.html (privacy
     * policy) and /app/faq/{lang}.html; null for any other path.
     */
    static String page(String path) {
        String title;
        String text;
        if (path.matches("/[a-z]{2}_xy\\.html")) {
            title = "User agreement";
            text = "By using this app you agree to use the devices you add only in your own home and to keep "
                    + "your account details to yourself.";
        } else if (path.matches("/[a-z]{2}_ys\\.html")) {
            title = "Privacy policy";
            text = "The app keeps your account, your homes, your devices and their messages on its server. "
                    + "Nothing is shared with others.";
        } else if (path.matches("/app/faq/[a-z]{2}\\.html")) {
            title = "Frequently asked questions";
            text = "<b>The camera does not connect.</b> Check that it is powered and on your Wi-Fi, then add it "
                    + "again.<br><b>I forgot my password.</b> Use \"Forgot password\" on the login screen.";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>" + text + "</p></body></html>";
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
