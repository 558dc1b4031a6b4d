/*
 * send turns each event string into a PutRecords record: UTF-8 bytes, gzipped when the config asks
 * for it, Base64 without line breaks, plus a random partition key. It then POSTs one JSON body
 * naming the config's stream to the endpoint. It returns true only for HTTP 200 with a
 * FailedRecordCount of 0; any other status, a missing count, or an I/O or JSON error gives false,
 * which makes AnalyticsMessages keep the batch. The connection is disconnected in every case.
 */
package core;

import android.util.Base64;

import com.solbevio.kinesis.KinesisConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Sends events to Amazon Kinesis as PutRecords requests (the JSON protocol, unsigned: no credentials are given).
public class KinesisSender {
   private final KinesisConfig config;
   private final String endpoint;

   public KinesisSender(KinesisConfig config, String endpoint, String region) {
      this.config = config;
      this.endpoint = endpoint;
   }

   // True when the service accepted every record of the batch.
   public boolean send(List<String> events) {
      HttpURLConnection connection = null;
      try {
         JSONArray records = new JSONArray();
         for (String event : events) {
            byte[] data = event.getBytes(StandardCharsets.UTF_8);
            if (this.config.isGzip()) {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               // Closing the gzip stream writes its trailer, so the bytes are read only after the
               // try block ends; read earlier, they would form an incomplete gzip stream.
               try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                  gzip.write(data);
               }
               data = bytes.toByteArray();
            }
            records.put(new JSONObject()
                  .put("Data", Base64.encodeToString(data, Base64.NO_WRAP))
                  .put("PartitionKey", UUID.randomUUID().toString()));
         }
         byte[] body = new JSONObject().put("StreamName", this.config.getKinesisName()).put("Records", records)
               .toString().getBytes(StandardCharsets.UTF_8);
         connection = (HttpURLConnection) new URL(this.endpoint).openConnection();
         // Ten-second connect and read timeouts bound how long a flush can hang on the calling
         // worker thread when the endpoint does not answer.
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         // These two headers select the PutRecords operation of the Kinesis JSON API for the body
         // below.
         connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecords");
         connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
         // The output stream is closed before the response code is asked for, which completes the
         // request.
         try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
         }
         if (connection.getResponseCode() != 200) {
            this.config.getLogger().d("PutRecords answered " + connection.getResponseCode());
            return false;
         }
         ByteArrayOutputStream answer = new ByteArrayOutputStream();
         try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
               answer.write(buffer, 0, n);
            }
         }
         // For example, an answer with FailedRecordCount 0 gives true, one with 1 gives false, and
         // one without the field reads as -1 and gives false.
         return new JSONObject(answer.toString("UTF-8")).optInt("FailedRecordCount", -1) == 0;
      } catch (IOException | JSONException e) {
         this.config.getLogger().e("PutRecords failed", e);
         return false;
      } finally {
         if (connection != null) {
            connection.disconnect();
         }
      }
   }
}
