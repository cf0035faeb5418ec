/*
 * Reads the now-playing track of a stream by asking for in-band ICY metadata, skipping one audio
 * chunk and decoding the metadata block that follows. parse then splits StreamTitle into artist
 * and title and takes StreamUrl as an image link.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the track that a stream plays from its ICY metadata. */
public final class PlayerMetadata {
    /**
     * Non-greedy, so the captured title ends at the first quote-semicolon pair.
     */
    private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private static final Pattern URL_IMAGE = Pattern.compile("StreamUrl='(.*?)';");

    private PlayerMetadata() {
    }

    public static class TrackInfo {
        public final String title;
        public final String artist;
        public final String imageUrl;

        public TrackInfo(String title, String artist, String imageUrl) {
            this.title = title;
            this.artist = artist;
            this.imageUrl = imageUrl;
        }
    }

    /** Asks the stream for its metadata and reads the first block; null when it has none. Blocks. */
    public static TrackInfo fetch(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // The server uses this header to state how many audio bytes come before each metadata
            // block. 0 means the header is missing, and fetch then returns null.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) return null;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // Skips exactly the first audio chunk; readFully throws EOFException if the stream
            // ends early.
            in.readFully(new byte[metaInt]);
            // The length byte counts 16-byte units: 3 means a 48-byte block, and 0 gives an empty
            // block, which parses to null.
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            return parse(new String(block, StandardCharsets.UTF_8));
        } finally {
            // Runs on every path, including when a read throws.
            connection.disconnect();
        }
    }

    /** Reads "StreamTitle='Artist - Title';" and "StreamUrl='link';" from a metadata block. */
    public static TrackInfo parse(String block) {
        Matcher title = TITLE.matcher(block);
        if (!title.find() || title.group(1).trim().isEmpty()) return null;
        String text = title.group(1).trim();
        Matcher url = URL_IMAGE.matcher(block);
        String imageUrl = url.find() && !url.group(1).isEmpty() ? url.group(1) : null;
        // Only the first " - " splits the text. "Band - Song" gives artist "Band" and title
        // "Song"; "A - B - C" gives artist "A" and title "B - C"; and "Song" alone has no artist.
        int dash = text.indexOf(" - ");
        if (dash < 0) return new TrackInfo(text, null, imageUrl);
        return new TrackInfo(text.substring(dash + 3).trim(), text.substring(0, dash).trim(), imageUrl);
    }
}
