package unnamed;

public final class ImageFormat {
    // "png" when the camera's first snapshot encoding is PNG, else "jpg"
    public static String extension() {
        // String.valueOf turns an unset property into "null", which matches neither prefix, so the
        // result is "jpg".
        String e = String.valueOf(System.getProperty("video.snapshot.encodings")).toLowerCase();
        return e.startsWith("encoding=png") || e.startsWith("png") ? "png" : "jpg";
    }
}
