// Stand-in for the school's server: makes the images, voices and documents it hands out (served under /files/),
// so that no answer points to an outside address.
package stubserver;

import com.google.gson.JsonElement;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Assets {
    private Assets() {
    }

    /** One file for every /files/ path the seed names, made from its extension. */
    static void makeFor(JsonElement e, Map<String, byte[]> files) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> makeFor(en.getValue(), files));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> makeFor(x, files));
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            String name = e.getAsString().substring(7);
            files.computeIfAbsent(name, n -> n.endsWith(".png") ? png(n, n.startsWith("banner") ? 750 : 240,
                    n.startsWith("banner") ? 300 : 240) : n.endsWith(".wav") ? wav(2)
                    : ("Stand-in document " + n + "\n作业说明：请按文档要求完成练习。\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A flat picture with a lighter disc, its colour taken from the name. */
    static byte[] png(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int hash = name.hashCode(), c = 0x404040 | (hash & 0x7f7f7f), light = c | 0x808080, r = Math.min(w, h) / 3;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < r * r ? light : c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return out.toByteArray();
    }

    /** A quiet 440 Hz tone, 8 kHz 16-bit mono PCM. */
    static byte[] wav(int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (2000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    static String mime(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".wav") ? "audio/wav" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".amr") ? "audio/amr"
                : p.endsWith(".m4a") ? "audio/mp4" : p.endsWith(".doc") ? "application/msword"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }
}
