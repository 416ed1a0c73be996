package com.ixlelio.gntutils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GNTAudioTest {

    private static final int META_INTERVAL = 8;

    /** Serves audio bytes with an ICY metadata block after every META_INTERVAL bytes, when asked. */
    private static HttpServer startRadio(final String metadata) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(new byte[META_INTERVAL], 0, META_INTERVAL);
                if (icy) {
                    byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    body.write(blocks);
                    body.write(text, 0, text.length);
                    body.write(new byte[blocks * 16 - text.length], 0, blocks * 16 - text.length);
                    exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INTERVAL));
                }
                body.write(new byte[META_INTERVAL], 0, META_INTERVAL);
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, body.size());
                OutputStream out = exchange.getResponseBody();
                body.writeTo(out);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String urlOf(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    @Test
    public void icyMetadataGivesTheStreamTitle() throws Exception {
        HttpServer server = startRadio("StreamTitle='Guns N' Roses - Patience';StreamUrl='';");
        try {
            assertEquals("Guns N' Roses - Patience", GNTIcyStreamMeta.getMetadata(urlOf(server)).getStreamTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void metadataWithoutATitleGivesAnEmptyTitle() throws Exception {
        HttpServer server = startRadio("StreamUrl='http://radio.example';");
        try {
            assertEquals("", GNTIcyStreamMeta.getMetadata(urlOf(server)).getStreamTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noMetadataOrNoStreamGivesNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write(new byte[4]);
                exchange.close();
            }
        });
        server.start();
        String url = urlOf(server);
        try {
            assertNull(GNTIcyStreamMeta.getMetadata(url));
        } finally {
            server.stop(0);
        }
        assertNull(GNTIcyStreamMeta.getMetadata(url));
        assertNull(GNTIcyStreamMeta.getMetadata(null));
    }

    private static Stream stream(String name, String url) {
        Stream stream = new Stream();
        stream.setName(name);
        stream.setImage("http://img.example/cover.jpg");
        stream.setSubname("Live");
        stream.setUrl(url);
        return stream;
    }

    @Test
    public void aStreamBuiltFromTheSameContentCountsAsAlreadyPlaying() {
        Stream playing = stream("Radio One", "http://radio.example/live");
        Stream asked = stream("Radio One", "http://radio.example/live");
        assertEquals(playing, asked);
        assertEquals(playing.hashCode(), asked.hashCode());
        assertNotEquals(playing, stream("Radio One", "http://radio.example/other"));
        assertNotEquals(playing, stream("Radio Two", "http://radio.example/live"));
    }
}
