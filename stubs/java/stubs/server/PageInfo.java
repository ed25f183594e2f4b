/*
 * Part of the stand-in for the app's REST server (see ApiServer): fetches the page at an item's
 * URL and reads its title, description, og:image, favicon and theme colour, as POST /items/ stores
 * them. Relative addresses are resolved against the page; what a page lacks is "" ("000000" for
 * the colour).
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

final class PageInfo {
    private static final Pattern TAG = Pattern.compile("<(meta|link)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w-]+)", Pattern.CASE_INSENSITIVE);

    String title, description, image, icon, color;

    /** Throws when the URL is not http(s) or the page cannot be had. */
    static PageInfo fetch(String address) throws IOException {
        URL url = new URL(address);
        if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
            throw new IOException("not a web address");
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(4000);
        c.setReadTimeout(4000);
        c.setRequestProperty("Accept", "text/html");
        try {
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode());
            Charset charset = UTF_8;
            Matcher m = CHARSET.matcher(String.valueOf(c.getContentType()));
            if (m.find() && Charset.isSupported(m.group(1))) charset = Charset.forName(m.group(1));
            try (InputStream in = c.getInputStream()) {
                return parse(c.getURL(), new String(in.readNBytes(1 << 20), charset));
            }
        } finally {
            c.disconnect();
        }
    }

    static PageInfo parse(URL base, String html) {
        Map<String, String> meta = new HashMap<>();
        String icon = null;
        Matcher t = TAG.matcher(html);
        while (t.find()) {
            Map<String, String> a = new HashMap<>();
            Matcher m = ATTR.matcher(t.group(2));
            while (m.find()) {
                a.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
            }
            if (t.group(1).equalsIgnoreCase("meta")) {
                String key = a.containsKey("property") ? a.get("property") : a.get("name");
                if (key != null && a.containsKey("content")) meta.putIfAbsent(key.toLowerCase(), text(a.get("content")));
            } else if (icon == null && a.getOrDefault("rel", "").toLowerCase().contains("icon") && a.containsKey("href")) {
                icon = text(a.get("href"));
            }
        }
        Matcher title = TITLE.matcher(html);
        PageInfo p = new PageInfo();
        p.title = title.find() && !text(title.group(1)).isEmpty() ? text(title.group(1))
                : meta.getOrDefault("og:title", base.toString());
        p.description = meta.getOrDefault("description", meta.getOrDefault("og:description", ""));
        p.image = resolve(base, meta.get("og:image"));
        p.icon = resolve(base, icon);
        String color = meta.getOrDefault("theme-color", "").trim();
        p.color = color.matches("#?[0-9a-fA-F]{6}") ? color.replace("#", "").toLowerCase() : "000000";
        return p;
    }

    private static String resolve(URL base, String href) {
        try {
            return href == null || href.isBlank() ? "" : new URL(base, href.trim()).toString();
        } catch (IOException e) {
            return "";
        }
    }

    /** Collapses white space and decodes the common character references. */
    private static String text(String s) {
        Matcher m = Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,6})|([0-9]{1,7}));").matcher(s.replaceAll("\\s+", " ").trim());
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(Character.toString(m.group(1) != null
                    ? Integer.parseInt(m.group(1), 16) : Integer.parseInt(m.group(2)))));
        }
        m.appendTail(out);
        return out.toString().replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
