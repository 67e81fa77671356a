/*
 * Wraps each cloud webservice endpoint in one static method that builds the request, sends it with
 * a fresh Apache HttpClient and parses the response body as JSON. The POST calls carry the service
 * name, that service's access token from the Model, and src=android. getCache and getLatestLogs
 * derive the service from the cache code through getServiceByCode, while getCaches and postLog
 * take it as a parameter. Any exception during a call is turned into a JSON object holding only
 * status "-2", so callers get an object back in every case and read its status. postLog also
 * scales an attached photo and JPEG-encodes it into base64 through getScaledBase64EncodedJpg.
 */
package com.elviza.view.webservice;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.elviza.view.model.Model;
import com.elviza.view.util.SearchFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * webservice calls of the cloud API
 */
public class CloudAPI {
    /**
     * Base URL shared by every call; each endpoint name is appended to it. The system property
     * elviza.website points the app at another server.
     */
    private static final String WEBSITE = System.getProperty("elviza.website", "https://cache-cloud.example/api/v2/");

    /**
     * @return list of geocaching service names
     */
    public static JSONObject getServices() {
        String webresult;
        JSONObject ret;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();
            // The only GET call; its src flag travels in the query string instead of a form body.
            get.setURI(new URI(WEBSITE + "getServers?src=android"));

            HttpResponse response = client.execute(get);

            webresult = EntityUtils.toString(response.getEntity());
            // A body that is not valid JSON throws here and falls into the catch like a network
            // failure.
            ret = new JSONObject(webresult);
        } catch (Exception e) {
            ret = new JSONObject();
            // put declares the checked JSONException, hence the nested try even though the key is
            // a constant.
            try {
                // Stored as the string "-2"; org.json's getInt converts numeric strings, so the
                // tasks read it as -2.
                ret.put("status", "-2");
            } catch (Exception e2) {
                Log.e("CLOUDAPI", "Could not add status code -2 to return JSON Object!");
            }
        }

        return ret;
    }

    /**
     * @param service
     *            geocaching return results for this service
     * @param center
     *            search center
     */
    public static JSONObject getCaches(String service, String center, int offset, int length,
            SearchFilter filter, String username) {
        String webresult;
        JSONObject ret;

        try {
            HttpClient client = new DefaultHttpClient();
            // getCaches, getCache, postLog and getLatestLogs all send their parameters as a UTF-8
            // form body.
            HttpPost post = new HttpPost(WEBSITE + "getCaches");

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("center", center));
            // offset and max are sent as decimal strings; SearchTask passes a fixed page size of
            // 20 as length.
            nvps.add(new BasicNameValuePair("offset", "" + offset));
            nvps.add(new BasicNameValuePair("max", "" + length));

            // exclude my finds, to enable or disable it
            if (username != null && username.length() > 0 && filter != null
                    && !filter.includeMyFinds())
                nvps.add(new BasicNameValuePair("exclude", username));

            // The exclude entry above is added only with a non-empty username, a non-null filter
            // and includeMyFinds false; without a filter, neither exclude nor types is sent.
            if (filter != null)
                nvps.add(new BasicNameValuePair("types", filter.typesString()));

            nvps.add(new BasicNameValuePair("service", service));
            // The token is looked up in the Model by the same service name that is sent alongside
            // it.
            nvps.add(new BasicNameValuePair("accesstoken", Model.getModel()
                    .get_accestoken_for_service(service)));
            nvps.add(new BasicNameValuePair("src", "android"));

            HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            post.setEntity(entity);

            // An HTTP error status does not throw here; if its body is JSON, it is returned as the
            // result.
            HttpResponse response = client.execute(post);

            webresult = EntityUtils.toString(response.getEntity());
            ret = new JSONObject(webresult);
        } catch (Exception e) {
            ret = new JSONObject();
            try {
                ret.put("status", "-2");
            } catch (Exception e2) {
                Log.e("CLOUDAPI", "Could not add status code -2 to return JSON Object!");
            }
        }

        return ret;
    }

    /**
     * @param gccode
     *            cache id / GCCode
     * @param forcefull
     *            request the full cache details
     */
    public static JSONObject getCache(String gccode, boolean forcefull) {
        String webresult;
        JSONObject ret;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(WEBSITE + "getCache");

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("gccode", gccode));
            // The forcefull flag is sent only when true; otherwise the parameter is absent rather
            // than 0.
            if (forcefull)
                nvps.add(new BasicNameValuePair("forcefull", "1"));

            // The service is not passed in but derived from the code prefix, e.g. "OC1234" gives
            // opencaching.de.
            String service = getServiceByCode(gccode);

            nvps.add(new BasicNameValuePair("service", service));
            nvps.add(new BasicNameValuePair("accesstoken", Model.getModel()
                    .get_accestoken_for_service(service)));
            nvps.add(new BasicNameValuePair("src", "android"));

            HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            webresult = EntityUtils.toString(response.getEntity());
            ret = new JSONObject(webresult);
        } catch (Exception e) {
            ret = new JSONObject();
            try {
                ret.put("status", "-2");
            } catch (Exception e2) {
                Log.e("CLOUDAPI", "Could not add status code -2 to return JSON Object!");
            }
        }

        return ret;
    }

    /**
     * @param service
     *            service name like opencaching
     * @param gccode
     *            code of cache
     * @param message
     *            text of the logentry
     * @param type
     *            log type like found, DNF, published
     * @param favorite
     *            true marks the cache as favorite
     * @param logDate
     *            logging time
     * @param photoUri
     *            uri of the picture to attach
     * @param pTitle
     *            title of the log photo
     * @param pSummary
     *            description of log photo
     */
    public static JSONObject postLog(
            Context context,
            String service,
            String gccode,
            String message,
            int type,
            boolean favorite,
            Calendar logDate,
            Uri photoUri,
            String pTitle,
            String pSummary) {
        String webresult;
        JSONObject ret;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(WEBSITE + "postLog");

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("gccode", gccode));
            nvps.add(new BasicNameValuePair("message", message));
            nvps.add(new BasicNameValuePair("logtype", "" + type));
            nvps.add(new BasicNameValuePair("favorite", favorite ? "1" : "0"));

            // With a non-empty photo URI, the four photo fields are sent only if encoding produced
            // text; if it yields null or empty, no photoattached entry is sent at all. Exceptions
            // that escape the helper reach the outer catch, so the whole log then fails with
            // status -2.
            if (photoUri != null && photoUri.toString().length() > 0) {
                final String base64EncodedPhoto = getScaledBase64EncodedJpg(context, photoUri);
                if (base64EncodedPhoto != null && base64EncodedPhoto.length() > 0) {
                    nvps.add(new BasicNameValuePair("photoattached", "1"));
                    nvps.add(new BasicNameValuePair("base64", base64EncodedPhoto));
                    nvps.add(new BasicNameValuePair("phototitle", pTitle));
                    nvps.add(new BasicNameValuePair("photodescription", pSummary));
                }
            } else
                nvps.add(new BasicNameValuePair("photoattached", "0"));

            // Integer division drops the milliseconds, e.g. 1,234,567 ms becomes utctime 1234.
            long secondsSince1jan1970 = logDate.getTimeInMillis() / 1000;
            nvps.add(new BasicNameValuePair("utctime", "" + secondsSince1jan1970));

            nvps.add(new BasicNameValuePair("service", service));
            nvps.add(new BasicNameValuePair("accesstoken", Model.getModel()
                    .get_accestoken_for_service(service)));
            nvps.add(new BasicNameValuePair("src", "android"));

            HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            webresult = EntityUtils.toString(response.getEntity());
            ret = new JSONObject(webresult);
        } catch (Exception e) {
            ret = new JSONObject();
            try {
                ret.put("status", "-2");
            } catch (Exception e2) {
                Log.e("CLOUDAPI", "Could not add status code -2 to return JSON Object!");
            }
        }

        return ret;
    }

    /**
     * @param gcCode
     *            specify cache
     * @param max
     *            get number of logs at most
     * @param offset
     *            skip this number of logs
     * @return list of log entries
     */
    public static JSONObject getLatestLogs(String gcCode, int max, int offset) {
        String webresult;
        JSONObject ret;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(WEBSITE + "getLogs");
            // As in getCache, the service comes from the code prefix and is sent with its token.
            String service = getServiceByCode(gcCode);

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("gccode", gcCode));
            nvps.add(new BasicNameValuePair("service", service));
            nvps.add(new BasicNameValuePair("max", "" + max));
            nvps.add(new BasicNameValuePair("offset", "" + offset));
            nvps.add(new BasicNameValuePair("accesstoken", Model.getModel()
                    .get_accestoken_for_service(service)));
            nvps.add(new BasicNameValuePair("src", "android"));

            HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            webresult = EntityUtils.toString(response.getEntity());

            ret = new JSONObject(webresult);
        } catch (Exception e) {
            ret = new JSONObject();
            try {
                ret.put("status", "-2");
            } catch (Exception e2) {
                Log.e("CLOUDAPI", "Could not add status code -2 to return JSON Object!");
            }
        }

        return ret;
    }

    /**
     * helper method to get service by code, currently some heuristic
     * 
     * @param gcCode
     */
    private static String getServiceByCode(String gcCode) {
        // Prefixes are matched case-sensitively in order; null, empty, lowercase or unknown codes
        // all fall through to geocaching.com.
        if (gcCode != null && gcCode.length() > 0) {
            if (gcCode.startsWith("GC"))
                return "geocaching.com";
            else if (gcCode.startsWith("OC"))
                return "opencaching.de";
            else if (gcCode.startsWith("OP"))
                return "opencaching.pl";
            else if (gcCode.startsWith("OU"))
                return "opencaching.us";
            else if (gcCode.startsWith("OB"))
                return "opencaching.nl";
            else if (gcCode.startsWith("OK"))
                return "opencaching.org.uk";
            else if (gcCode.startsWith("OR"))
                return "opencaching.ro";
        }

        // silent fail
        return "geocaching.com";
    }

    /**
     * helper method for postLog to load an image scaled down as base64 encoded jpg
     * 
     * @param photoUri
     *            where is the image?
     * @return base64 encoded jpg, or null if the image could not be read
     * @throws IOException
     */
    private static String getScaledBase64EncodedJpg(Context context, Uri photoUri)
            throws IOException {
        InputStream in = null;
        try {
            // Pixel budget for the uploaded image, for example about 565 x 424 at a 4:3 ratio.
            int IMAGE_MAX_SIZE = 240000; // 0.24MP
            ContentResolver mContentResolver = context.getContentResolver();

            in = mContentResolver.openInputStream(photoUri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into o without allocating pixels; that
            // consumes the stream, so a second stream is opened for the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // Finds the smallest scale whose area, divided by scale squared, fits the budget. For
            // 2000 x 1500 = 3,000,000 pixels, scale 3 still leaves 333,333 and scale 4 leaves
            // 187,500, so the loop stops at 4. Math.pow makes the division floating point. An
            // image already within budget keeps scale 1 and takes the else branch.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
                scale++;
            }

            Bitmap b = null;
            in = mContentResolver.openInputStream(photoUri);
            if (scale > 1) {
                // In the 2000 x 1500 example this turns scale 4 into an inSampleSize of 3.
                scale--;
                // scale to max possible inSampleSize that still yields an
                // image
                // larger than target
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                // decodeStream returns null for data it cannot decode; the log then goes without
                // the photo.
                b = BitmapFactory.decodeStream(in, null, o2);
                if (b == null)
                    return null;

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                // Solves x * y = IMAGE_MAX_SIZE with x / y equal to width / height. For example, a
                // 1000 x 750 decode gives y ≈ 424.3 and x ≈ 565.7, truncated to 565 x 424.
                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // Images already within the budget are decoded at full size with no resize.
                b = BitmapFactory.decodeStream(in);
                if (b == null)
                    return null;
            }
            in.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 90; Base64.DEFAULT inserts line breaks, which the form encoding
            // escapes in the post body.
            b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] ba = baos.toByteArray();

            return Base64.encodeToString(ba, Base64.DEFAULT);
        } catch (IOException e) {
        } finally {
            // Either stream is closed also when reading it fails.
            if (in != null)
                in.close();
        }

        // Reached only after a caught IOException, so the caller then sends the log without a
        // photo.
        return null;
    }
}
