package com.gallelor.sanitap.replacementserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Placeholder files the server makes: solid-colour images (PNG or JPEG) and small one-page PDF documents. */
final class Placeholders {

    private Placeholders() {
    }

    /** A w x h image of one colour, picked from the key; format "png" or "jpg". */
    static byte[] image(String key, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static void sendImage(ReplacementServer.Request r, String key, int w, int h, String path) throws IOException {
        boolean jpeg = path.endsWith(".jpg") || path.endsWith(".jpeg");
        r.send(200, jpeg ? "image/jpeg" : "image/png", image(key, w, h, jpeg ? "jpg" : "png"));
    }

    /** maps.googleapis.com /maps/api/staticmap?size=WxH[&scale=2]...: a plain image of that size. */
    static final ReplacementServer.Api STATIC_MAP = (r, path) -> {
        // Only size, scale and format are read here; center, zoom, markers and any key are
        // ignored, so the reply is one solid colour (from the key "map") rather than the rendered
        // map the public Static Maps API returns.
        if (!path.equals("staticmap")) {
            r.text(404, "unknown map service");
            return;
        }
        int w = 320, h = 320, scale = 1;
        try {
            String[] size = r.query.getOrDefault("size", "320x320").split("x");
            w = Integer.parseInt(size[0]);
            h = Integer.parseInt(size[1]);
            scale = Integer.parseInt(r.query.getOrDefault("scale", "1"));
        } catch (RuntimeException ignored) {
            // a malformed size keeps the default
        }
        w = Math.min(640, w) * Math.max(1, Math.min(2, scale));
        h = Math.min(640, h) * Math.max(1, Math.min(2, scale));
        // Only a path ending in ".jpg" or ".jpeg" gets JPEG, so format=gif, png8 or jpg-baseline
        // all give PNG bytes here, whereas the public Static Maps API returns the format asked
        // for.
        sendImage(r, "map", w, h, path + "." + r.query.getOrDefault("format", "png"));
    };

    /** A valid one-page A4 PDF showing the lines in Helvetica (Latin-1 text). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 56 780 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
