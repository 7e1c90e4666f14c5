package com.synono.sdk.stub;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the ad networks' image servers: every path under /ad/ answers the image of a
 * self-rendered ad, a PNG placeholder: an orange block with the word "AD" in white.
 */
class AdCreatives {

    private static final String[] WORD = {".#..##.", "#.#.#.#", "###.#.#", "#.#.#.#", "#.#.##."};
    private static final int CELL = 24;

    static void register(HttpServer server) {
        server.createContext("/ad/", exchange -> {
            BufferedImage image = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    int col = (x - 236) / CELL;
                    int row = (y - 100) / CELL;
                    boolean letter = x >= 236 && y >= 100 && row < WORD.length && col < WORD[0].length()
                            && WORD[row].charAt(col) == '#';
                    image.setRGB(x, y, letter ? 0xFFFFFF : 0xE65100);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }
}
