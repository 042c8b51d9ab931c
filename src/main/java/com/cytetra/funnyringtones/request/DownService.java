/*
 * Downloads JSON from the endpoints that URLBuilder describes, through HttpRequest, and parses it
 * with Gson into lists of ringtones, notifications, keywords and app entries. Every fetch goes
 * through getSource, which tries the cached or direct GET and retries once with a direct server
 * call if that throws. Each list method catches its own exceptions and returns whatever list it
 * has built, which is often empty, rather than throwing. Keywords are held in a static list after
 * the first successful load and returned on later calls.
 */
package com.cytetra.funnyringtones.request;

import android.text.TextUtils;

import com.cytetra.apprater.model.Model;
import com.cytetra.funnyringtones.Utils;
import com.cytetra.funnyringtones.model.Notify;
import com.cytetra.funnyringtones.model.ObjectJson;
import com.cytetra.funnyringtones.model.Ringtone;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DownService {

    private static final String TAG = DownService.class.getName();
    public static String urlCountry = "";
    public static String urlServerInfo = "";
    /**
     * Filled by getKeywords and reused while it is non-empty, so each call downloads again until a
     * response yields at least one keyword.
     */
    private static List<String> keywords = new ArrayList<>();


    /*
     * Download the web source code to string.
     */
    public static String getSource(MakeURL url) {
        return getSource(url, true);
    }

    /**
     * With useCache true the request goes through HttpRequest.sendGet and its URL-keyed cache;
     * with false it always goes to the network. If the first attempt throws, a direct server
     * request is tried once more. If that also fails, the result is "", which every caller here
     * treats as no data.
     */
    public static String getSource(MakeURL url, boolean useCache) {
        String result = "";
        try {
            Utils.LOG("url.url()", "url.url() " + url.url());
            result = useCache ? HttpRequest.sendGet(url.url()) : HttpRequest.sendGetServer(url.url());

        } catch (Exception e) {
            Utils.LOG(e, TAG, "getSource Exception");
            try {
                result = HttpRequest.sendGetServer(url.url());
            } catch (Exception ee) {
                Utils.LOG(ee, TAG, "Exception");
            }
        }
        return result;
    }

    /**
     * Wraps the response in ObjectJson and adds what r.isOnline(true) returns for each entry. A
     * parse failure, or a null data list, is logged and yields the list as built so far, usually
     * empty.
     */
    private static List<Ringtone> getRingtones(MakeURL url) {
        List<Ringtone> list = new ArrayList<>();
        try {
            String result = getSource(url);
            if (result != null && !result.isEmpty()) {
                Type type = ObjectJson.getType(Ringtone.class);
                ObjectJson<Ringtone> json = new Gson().fromJson(result, type);

                for (Ringtone r : json.getData()) {
                    list.add(r.isOnline(true));
                }
            }
        } catch (Exception e) {
            Utils.LOG(e, TAG, "Exception");
        }
        return list;
    }

    public static List<Ringtone> topnewRingtone() {
        return getRingtones(URLBuilder.getInstance().topnew());
    }

    public static List<Ringtone> topdownRingtone() {
        return getRingtones(URLBuilder.getInstance().topdown());
    }

    public static List<Ringtone> searchRingtone(String keyWord, int page) {
        // The keyword is URL-encoded before it goes into the pattern. SearchURL turns the page
        // number into an offset of 20 items per page.
        return getRingtones(URLBuilder.getInstance().search().with(urlEncoder(keyWord)).page(page));
    }

    /**
     * Form-encodes in UTF-8, then turns "+" into "%20" so spaces read as %20; "funny cat" becomes
     * "funny%20cat". A literal "+" was already encoded as %2B, so the replace leaves it alone. If
     * encoding throws, for example trim on null, the input is returned unchanged.
     */
    private static String urlEncoder(String in) {
        try {
            in = URLEncoder.encode(in.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception e) {
        }
        return in;
    }

    /**
     * Unlike getRingtones, parsed entries are added as they are, without the isOnline step.
     */
    public static List<Ringtone> getSuggestion(String query, int size) {
        List<Ringtone> list = new ArrayList<>();
        try {
            String result = getSource(URLBuilder.getInstance().suggestion().with(urlEncoder(query)).size(size));
            if (result != null && result.length() > 0) {
                Type type = ObjectJson.getType(Ringtone.class);
                ObjectJson<Ringtone> json = new Gson().fromJson(result, type);
                list.addAll(json.getData());
            }
        } catch (Exception e) {
            Utils.LOG(e, "getSuggestion", "Exception");
        }
        return list;
    }


    public static List<Notify> getNotifies(String from, String to, Set<String> ignore) {
        List<Notify> list = new ArrayList<>();
        try {
            // Passing false keeps notification polls out of the HttpRequest cache, so each call
            // reads fresh data. The ignored ids are sent comma-joined, and NotifyURL turns an
            // empty join into "0".
            String result = getSource(URLBuilder.getInstance().notifies()
                    .from(from).to(to)
                    .sent(TextUtils.join(",", ignore)).end(), false);
            if (result != null && result.length() > 0) {
                Type type = ObjectJson.getType(Notify.class);
                ObjectJson<Notify> json = new Gson().fromJson(result, type);

                // The server is also told the ids, but any returned notification whose id is in
                // ignore is dropped here too. With ignore {"3","5"}, the request carries "3,5" and
                // items 3 and 5 are filtered out if present.
                if (!ignore.isEmpty()) {
                    for (Notify notify : json.getData()) {
                        if (!ignore.contains(notify.getId())) {
                            list.add(notify);
                        }
                    }
                } else {
                    list.addAll(json.getData());
                }
            }
        } catch (Exception e) {
            Utils.LOG(e, "getNotifies", "Exception");
        }
        return list;
    }

    public static List<String> getKeywords() {
        // A non-empty cached list is returned as is, without a request.
        if (keywords != null && keywords.size() > 0) {

        } else {
            try {
                String result = getSource(URLBuilder.getInstance().keywords());
                if (result != null && result.length() > 0) {
                    Type type = ObjectJson.getType(LinkedTreeMap.class);
                    ObjectJson<LinkedTreeMap<String, String>> json = new Gson().fromJson(result, type);
                    if (json.getData().size() > 0) {
                        // Only the "keyword" field of the first data row is read; it holds one
                        // comma-separated string. If it is null, split throws, the exception is
                        // logged and the new list stays empty.
                        String str = json.getData().get(0).get("keyword");

                        // The old list is replaced before parsing, so a failure during the loop
                        // leaves only the keywords added so far.
                        keywords = new ArrayList<>();
                        String[] temp = str.split(",");
                        // keep only the first keyword mentioning iPhone
                        boolean iPhone = false;
                        // The iPhone check ignores case. "Funny, iPhone X, iphone 7, Dogs" yields
                        // [Funny, iPhone X, Dogs].
                        for (int i = 0; i < temp.length; i++) {
                            String keyword = temp[i].trim();
                            if (keyword.toLowerCase().contains("iphone")) {
                                if (iPhone) {
                                    continue;
                                }
                                iPhone = true;
                            }
                            keywords.add(keyword);
                        }
                    }
                }
            } catch (Exception e) {
                // The MakeURL is concatenated through its toString, so the log shows the computed
                // URL.
                Utils.LOG(e, "getKeywords", "Exception: " + URLBuilder.getInstance().keywords());
            }
        }

        return keywords;
    }

    public static List<Model> getMoreApps() {
        List<Model> list = new ArrayList<>();
        try {
            String result = getSource(URLBuilder.getInstance().moreApps());
            if (result != null && result.length() > 0) {
                Type type = ObjectJson.getType(Model.class);
                ObjectJson<Model> json = new Gson().fromJson(result, type);
                list.addAll(json.getData());
            }
        } catch (Exception e) {
            Utils.LOG(e, "getMoreApps", "Exception: " + URLBuilder.getInstance().moreApps().url());
        }
        return list;
    }


}
