/*
 * Builds request URLs from static format patterns and the server, storage, language and device id
 * held in a process-wide singleton. The inner builders (search, suggestion, download, notifies)
 * collect parameters fluently and return MakeURL objects. Their url() reads
 * URLBuilder.getInstance() when it is called, so it uses the current singleton, not the one that
 * created the builder. newInstance replaces the singleton with values from Settings. getInstance
 * creates one from the static defaults, with language "en_OT" and device id "1", if none exists.
 * The static patterns are filled positionally by String.format, so they must be set before url()
 * runs.
 */
package com.cytetra.funnyringtones.request;

import com.cytetra.funnyringtones.Utils;
import com.cytetra.funnyringtones.model.Settings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class URLBuilder implements Serializable {

    private static final long serialVersionUID = 1L;

    private static URLBuilder instance;
    public static String DEFAULT_DOMAIN = "";
    public static String DEFAULT_STORAGE = "";

    /**
     * Shared by search and suggestion URLs; its format arguments are type, keyword, lang, offset,
     * limit, androidId and token, in that order.
     */
    public static String pattern = "";
    public static String keywordPattern = "";
    /**
     * Format arguments are lang, from, to, sentid, androidId and token, in that order.
     */
    public static String notifyPattern = "";
    /**
     * Format arguments are downId, lang, androidId and token, in that order.
     */
    public static String downloadPattern = "";
    public static String topdownPattern = "";
    public static String topnewPattern = "";
    public static String moreAppPattern = "";
    /**
     * Format arguments are the ad id, lang, androidId and token, in that order.
     */
    public static String clickadvertis = "";

    private String server;
    /**
     * Used only by NotifyURL; the constructor sets it to the main domain, and newInstance then
     * overrides it with Settings.getServerNtf().
     */
    private String serverNtf;
    private String storage;
    private String lang = "en_US";
    private String androidId = "";


    private URLBuilder(String domain, String storage, String lang, String androidId) {
        this.server = domain;
        this.storage = storage;
        serverNtf = domain;

        this.lang = lang;
        this.androidId = androidId;

    }

    /**
     * Replaces the shared singleton, so URL objects built earlier produce URLs from these new
     * values when their url() is next called.
     */
    public static URLBuilder newInstance(Settings settings, String lang, String androidId) {
        instance = new URLBuilder(settings.getServer(), settings.getStorage(), lang, androidId);
        instance.serverNtf = settings.getServerNtf();

        return instance;
    }

    public static URLBuilder getInstance() {
        if (instance == null) {
            synchronized (URLBuilder.class) {
                if (instance == null) {
                    instance = new URLBuilder(DEFAULT_DOMAIN, DEFAULT_STORAGE, "en_OT", "1");
                }
            }
        }
        return instance;
    }

    public abstract class URLMaker<K extends MakeURL> {

        public abstract K with(String keyWord);
    }

    /**
     * Fills its pattern with lang, androidId and token; any arguments the pattern does not use are
     * ignored by String.format.
     */
    private class SimpleMakeURL extends MakeURL {

        public String urlPattern;

        public SimpleMakeURL(String pattern) {
            urlPattern = pattern;
        }

        @Override
        public String url() {
            URLBuilder builder = URLBuilder.getInstance();
            return builder.server
                    + String.format(urlPattern, builder.lang, builder.androidId, Utils.getToken(null));
        }
    }


    /**
     * Call from, to and sent, then end(). sent must not be null, because setSent calls isEmpty on
     * it.
     */
    public class NotifyLoader {

        NotifyURL notifyURL = null;

        public NotifyLoader() {
            notifyURL = new NotifyURL();
        }

        public NotifyLoader from(String from) {
            notifyURL.setFrom(from);
            return this;
        }

        public NotifyLoader to(String to) {
            notifyURL.setTo(to);
            return this;
        }

        public NotifyLoader sent(String sent) {
            notifyURL.setSent(sent);
            return this;
        }

        public NotifyURL end() {
            return notifyURL;
        }
    }

    public class NotifyURL extends MakeURL {

        private String from;
        private String to;
        private String sentid;

        @Override
        public String url() {
            URLBuilder builder = URLBuilder.getInstance();

            return builder.serverNtf
                    + String.format(URLBuilder.notifyPattern, builder.lang,
                    from, to, sentid, builder.androidId, Utils.getToken(null));
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setSent(String sent) {
            sentid = sent.isEmpty() ? "0" : sent;
        }
    }

    /**
     * Always requests from offset "0"; without a call to size() the limit is 1.
     */
    public class SuggestionURL extends MakeURL {

        private static final String TYPE_SUGGESTION = "suggestion";
        private int size = 1;
        private String keyWord = "";

        public SuggestionURL(String keyWord) {
            this.keyWord = keyWord;
        }

        public SuggestionURL size(int size) {
            this.size = size;
            return this;
        }

        @Override
        public String url() {
            URLBuilder build = URLBuilder.getInstance();
            return build.server
                    + String.format(URLBuilder.pattern, TYPE_SUGGESTION, keyWord, build.lang, "0", "" + size, build.androidId, Utils.getToken(null));
        }
    }

    public class Suggestion extends URLMaker<SuggestionURL> {

        @Override
        public SuggestionURL with(String keyWord) {
            return new SuggestionURL(keyWord);
        }
    }

    public class Search extends URLMaker<SearchURL> {

        @Override
        public SearchURL with(String keyWord) {
            return new SearchURL(keyWord);
        }
    }

    public class Download extends URLMaker<DownloadURL> {

        @Override
        public DownloadURL with(String path) {
            return new DownloadURL(path);
        }

        /**
         * Builds a DownloadURL with no path, so url() falls through to downloadPattern with this
         * id.
         */
        public DownloadURL callbackWidth(String id) {
            return new DownloadURL().downId(id);
        }
    }

    public class SearchURL extends MakeURL {

        private static final String TYPE_SEARCH = "ringtones";
        private int page = 1;
        private String keyWord = "";

        public SearchURL(String keyWord) {
            this.keyWord = keyWord;
        }

        public SearchURL page(int page) {
            this.page = page;
            return this;
        }

        @Override
        public String url() {

            // Pages are 1-based with 20 items each: page 1 gives offset 0 and page 3 gives offset
            // 40.
            int limit = 20;
            int offset = (page - 1) * limit;

            URLBuilder build = URLBuilder.getInstance();

            return build.server
                    + String.format(URLBuilder.pattern, TYPE_SEARCH, keyWord, build.lang, offset + "", limit + "", build.androidId, Utils.getToken(null));
        }
    }


    public class DownloadURL extends MakeURL {

        private String path = "";
        private String downId = null;


        public DownloadURL() {
            path = null;
        }

        public DownloadURL(String path) {
            this.path = path;
        }

        public DownloadURL downId(String id) {
            downId = id;
            return this;
        }

        /**
         * A non-empty path wins and is appended directly to storage. Otherwise a non-empty downId
         * is formatted into downloadPattern on the server. With neither, the result is null.
         */
        @Override
        public String url() {
            String url = null;
            if (path != null && !path.isEmpty()) {
                url = URLBuilder.getInstance().storage + path;
            } else if (downId != null && !downId.isEmpty()) {

                URLBuilder build = URLBuilder.getInstance();
                url = build.server
                        + String.format(URLBuilder.downloadPattern, downId, build.lang, build.androidId, Utils.getToken(null));
            }

            return url;
        }
    }


    /**
     * HttpRequest strips this value from URLs to build its cache keys.
     */
    public String getDomain() {
        return server;
    }

    public String getStorage() {
        return storage;
    }

    @Override
    public String toString() {

        // Gson serializes only the instance fields, since statics are skipped by default. If that
        // throws, a hand-built text with domain, storage, lang and androidId is returned instead.
        String result = "";
        try {
            result = new Gson().toJson(this, new TypeToken<URLBuilder>() {
            }.getType());
        } catch (Exception e) {
            result = "{\n" +
                    " domain:" + server + ",\n" +
                    " storage: " + storage + ",\n" +
                    " lang: " + lang + ",\n" +
                    " androidId: " + androidId + "\n" +
                    "}";
        }

        return result;
    }

    /**
     * Creates a search URL builder.
     */
    public Search search() {
        return new Search();
    }

    public Suggestion suggestion() {
        return new Suggestion();
    }

    public Download download() {
        return new Download();
    }

    public NotifyLoader notifies() {
        return new NotifyLoader();
    }

    public MakeURL keywords() {
        return new SimpleMakeURL(keywordPattern);
    }

    public MakeURL topnew() {
        return new SimpleMakeURL(topnewPattern);
    }

    public MakeURL topdown() {
        return new SimpleMakeURL(topdownPattern);
    }

    public MakeURL moreApps() {
        return new SimpleMakeURL(moreAppPattern);
    }

    /**
     * The anonymous subclass overrides url() so that the ad id comes first among the format
     * arguments.
     */
    public MakeURL clickadvertis(final String advid) {
        return new SimpleMakeURL(clickadvertis) {
            @Override
            public String url() {
                URLBuilder builder = URLBuilder.getInstance();
                return builder.server
                        + String.format(urlPattern, advid, builder.lang, builder.androidId, Utils.getToken(null));
            }
        };
    }

}
