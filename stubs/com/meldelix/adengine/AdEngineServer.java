// Stand-in for the SDK maker's ad engine (an ad service, not rebuilt): a loopback HTTP server on
// 127.0.0.1 and an ephemeral port that answers the SDK's calls, each computed from the request.
package com.meldelix.adengine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {base}{method} with the SDK's JSON request; answers {"data", "errors", "clientStorage"}.
 * <ul>
 * <li>anonymousSession: a new zid and auth token, valid for the session seconds;</li>
 * <li>the other methods need a token it issued: none is a CoreAuthException, an unknown one
 * (e.g. from an earlier server) AuthSessionExpired;</li>
 * <li>selectAds: one line item per requested slot, with ids made for the request. The slot's
 * type comes from its name ("banner", "prestitial", "reward", "custom", else interstitial);
 * slots named with "mopub" get a MoPub third-party line item, slots named with "video" a video
 * creative (creative/{id}.mp4, not served: the player is the device's part) with a timer, slots
 * named with "rich" a rich (MRAID) page whose buttons call mraid.open, expand, resize, playVideo,
 * close (and credit, with the internal features, on a rewarded slot), other custom-content slots
 * two items whose payload is JSON {"title", "image", "click"}, the others an image creative whose
 * picture this server serves (GET creative/{id}.png); all but MoPub's have a redirect url and a
 * tracking url (GET track/{impression}); slots named with "empty" get no line item, slots named
 * with "unfilled" none and the unfulfilled mask "1";
 * rewarded ones carry a reward claim "{id}:{type}:{value}". The slot "madConfiguration" gets the
 * settings given to the constructor. A context "alternateUserId.playerId" comes back as the
 * client-storage value "zm.22" = "{appId}!{playerId}";</li>
 * <li>completeActivity: grants the reward its claim names, once; refuses a claim it did not issue
 * (code 40962) or already granted (code 40964);</li>
 * <li>reportEvents: accepts and counts the events; a "gdpr_consent" event's version and timestamp
 * come back as the client-storage value "ad_consent".</li>
 * </ul>
 */
public class AdEngineServer {
    public static final String CONFIG_SLOT = "madConfiguration";
    public static final String REWARD_TYPE = "coins";
    public static final String REWARD_VALUE = "10";

    private final String mSettings;
    private final int mSessionSeconds;
    private HttpServer mServer;
    private String mBaseUrl;
    private final AtomicInteger mNextId = new AtomicInteger(1000);
    private final Map<String, String> mZidByToken = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> mIssuedClaims = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> mGrantedClaims = Collections.synchronizedSet(new HashSet<String>());
    private final List<JSONObject> mEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> mTrackedImpressions = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSONObject> mRequests = Collections.synchronizedList(new ArrayList<JSONObject>());

    public AdEngineServer() {
        this("{\"version\":1}", 3600);
    }

    /**
     * @param settings       The settings' JSON answered for the configuration slot.
     * @param sessionSeconds How long a session is valid.
     */
    public AdEngineServer(String settings, int sessionSeconds) {
        mSettings = settings;
        mSessionSeconds = sessionSeconds;
    }

    /**
     * @return The ad engine's base url, e.g. http://127.0.0.1:43121/adengine/
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/adengine/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/adengine/";
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getCallCount(String method) {
        int count = 0;
        for (JSONObject request : getRequests()) {
            if (method.equals(request.optString("method"))) {
                count++;
            }
        }
        return count;
    }

    /** The requests received so far, each {"method", "request"}. */
    public List<JSONObject> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The events received so far, each {"name", "params"}. */
    public List<JSONObject> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public List<String> getTrackedImpressions() {
        synchronized (mTrackedImpressions) {
            return new ArrayList<>(mTrackedImpressions);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/adengine/".length());
        try {
            if (path.startsWith("track/")) {
                mTrackedImpressions.add(path.substring("track/".length()));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("creative/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", picture(path.hashCode()));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                mRequests.add(new JSONObject().put("method", path).put("request", request));
                send(exchange, 200, "application/json", answer(path, request).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String method, JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONObject params = request.optJSONObject("params");
        if ("anonymousSession".equals(method)) {
            String token = UUID.randomUUID().toString();
            String zid = Integer.toString(mNextId.incrementAndGet());
            mZidByToken.put(token, zid);
            return answer.put("data", new JSONObject().put("zid", zid).put("authToken", token).put("expiresIn", mSessionSeconds));
        }
        JSONObject token = request.optJSONObject("token");
        String zid = token == null ? null : mZidByToken.get(token.optString("authToken"));
        if (zid == null) {
            String type = token == null ? "CoreAuthException" : "AuthSessionExpired";
            return answer.put("errors", new JSONArray().put(new JSONObject().put("type", type).put("description", type)));
        }
        JSONObject set = new JSONObject();
        String playerId = request.optJSONObject("context").optString("alternateUserId.playerId", null);
        if (playerId != null) {
            set.put("zm.22", new JSONObject().put("value", token.optString("appId") + "!" + playerId));
        }
        if ("selectAds".equals(method)) {
            JSONObject slots = new JSONObject();
            JSONArray names = params.getJSONArray("adSlotNames");
            for (int i = 0; i < names.length(); i++) {
                slots.put(names.getString(i), slot(names.getString(i)));
            }
            answer.put("data", new JSONObject().put("adSlots", slots));
        } else if ("completeActivity".equals(method)) {
            String claim = params.optString("rewardClaim");
            if (!mIssuedClaims.contains(claim)) {
                answer.put("errors", new JSONArray().put(error(40962, "unknown reward claim")));
            } else if (!mGrantedClaims.add(claim)) {
                answer.put("errors", new JSONArray().put(error(40964, "reward already claimed")));
            } else {
                String[] parts = claim.split(":");
                answer.put("data", new JSONObject().put("reward", new JSONObject().put("type", parts[1]).put("value", parts[2])));
            }
        } else if ("reportEvents".equals(method)) {
            JSONArray events = params.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                mEvents.add(event);
                JSONObject eventParams = event.optJSONObject("params");
                if ("gdpr_consent".equals(event.optString("name")) && eventParams != null && eventParams.has("version")) {
                    set.put("ad_consent", new JSONObject().put("value", new JSONObject()
                            .put("version", eventParams.getLong("version")).put("timestamp", eventParams.optLong("timestamp"))));
                }
            }
            answer.put("data", new JSONObject().put("accepted", events.length()));
        } else {
            answer.put("errors", new JSONArray().put(error(404, "unknown method " + method)));
        }
        if (set.length() > 0) {
            answer.put("clientStorage", new JSONObject().put("set", set));
        }
        return answer;
    }

    private JSONObject slot(String name) throws JSONException {
        String lower = name.toLowerCase();
        if (lower.contains("unfilled")) {
            return new JSONObject().put("unfulfilledBitmask", "1").put("errorMessage", "no ad for " + name)
                    .put("lineItems", new JSONArray());
        }
        JSONArray items = new JSONArray();
        int count = lower.contains("empty") ? 0 : lower.contains("custom") && !lower.contains("mopub") ? 2 : 1;
        for (int i = 0; i < count; i++) {
            items.put(lineItem(name));
        }
        return new JSONObject().put("lineItems", items);
    }

    private JSONObject lineItem(String name) throws JSONException {
        int id = mNextId.incrementAndGet();
        String lower = name.toLowerCase();
        String impressionId = UUID.randomUUID().toString();
        JSONObject item = new JSONObject().put("lineItemId", id).put("creativeId", id).put("impressionId", impressionId);
        JSONObject content = new JSONObject().put("id", id);
        if (CONFIG_SLOT.equals(name)) {
            item.put("adSlotType", "interstitial").put("creativeType", "rich").put("providerId", "meldelix");
            content.put("class", "content").put("payloadType", "HTML").put("payload", mSettings);
        } else {
            String type = lower.contains("banner") ? "banner" : lower.contains("prestitial") ? "prestitial"
                    : lower.contains("reward") ? "rewarded" : lower.contains("custom") ? "customContent" : "interstitial";
            item.put("adSlotType", type);
            if (lower.contains("mopub")) {
                item.put("creativeType", "thirdParty").put("providerId", "mopub")
                        .put("thirdPartyTargeting", new JSONObject().put("mopub", new JSONObject().put("keywords", "slot:" + name)));
                content.put("class", "thirdParty").put("vendorIntegrationCode", name + "-unit");
            } else {
                boolean video = lower.contains("video");
                boolean rich = lower.contains("rich");
                String landing = mBaseUrl + "landing/" + id;
                item.put("creativeType", video ? "video" : rich ? "rich" : "image").put("providerId", "meldelix")
                        .put("redirectUrl", landing)
                        .put("trackingUrls", new JSONArray().put(mBaseUrl + "track/" + impressionId));
                content.put("class", "content").put("payloadType", "URL").put("payload", mBaseUrl + "creative/" + id + (video ? ".mp4" : ".png"))
                        .put("width", "banner".equals(type) ? 320 : 480).put("height", "banner".equals(type) ? 50 : 320);
                if (video) {
                    content.put("videoProgressType", "timer");
                } else if ("customContent".equals(type)) {
                    content.put("payloadType", "JSON").put("payload", new JSONObject().put("title", name + " " + id)
                            .put("image", mBaseUrl + "creative/" + id + ".png").put("click", landing).toString());
                } else if (rich) {
                    item.put("internalFeaturesAccess", "rewarded".equals(type));
                    content.put("payloadType", "HTML").put("payloadBaseUrl", mBaseUrl).put("payload", "<body>" + name
                            + "<button onclick=\"mraid.open('" + landing + "')\">open</button>"
                            + "<button onclick=\"mraid.expand()\">expand</button>"
                            + "<button onclick=\"mraid.setResizeProperties({width: 320, height: 250}); mraid.resize()\">resize</button>"
                            + "<button onclick=\"mraid.playVideo('" + mBaseUrl + "creative/" + id + ".mp4')\">video</button>"
                            + ("rewarded".equals(type) ? "<button onclick=\"mraid.credit('" + id + "', 'sig-" + id + "')\">credit</button>" : "")
                            + "<button onclick=\"mraid.close()\">close</button></body>");
                }
            }
            if ("rewarded".equals(type)) {
                String claim = UUID.randomUUID() + ":" + REWARD_TYPE + ":" + REWARD_VALUE;
                mIssuedClaims.add(claim);
                item.put("reward", new JSONObject().put("type", REWARD_TYPE).put("value", REWARD_VALUE))
                        .put("credit", new JSONObject().put("rewardClaim", claim).put("rewardClaimSignature", "sig-" + claim.hashCode()));
            }
        }
        return item.put("contents", new JSONArray().put(content));
    }

    private static JSONObject error(int code, String description) throws JSONException {
        return new JSONObject().put("type", "W2E").put("code", code).put("description", description);
    }

    private static byte[] picture(int seed) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(seed & 0xffffff);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
