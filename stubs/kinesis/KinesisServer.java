// Stand-in for the Amazon Kinesis service, which cannot be had here: a small HTTP server on 127.0.0.1 that
// answers PutRecords (the JSON protocol) for any stream, keeps the records and prints each one's data.
// By hand: java -Dkinesis.port=4567 kinesis.KinesisServer (Gson on the class path).
package kinesis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Takes PutRecords for any stream name and ignores request signatures, whereas Kinesis checks
 * SigV4 and answers ResourceNotFoundException for unknown streams.
 */
public class KinesisServer {
   public static class Record {
      public final String stream;
      public final String partitionKey;
      public final String data;
      public final boolean gzipped;

      Record(String stream, String partitionKey, String data, boolean gzipped) {
         this.stream = stream;
         this.partitionKey = partitionKey;
         this.data = data;
         this.gzipped = gzipped;
      }
   }

   private final HttpServer server;
   private final List<Record> records = new ArrayList<>();

   public KinesisServer(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", this::handle);
   }

   public static void main(String[] args) throws IOException {
      KinesisServer server = new KinesisServer(Integer.getInteger("kinesis.port", 4567));
      server.start();
      System.out.println("Kinesis stand-in at http://127.0.0.1:" + server.getPort() + "/");
   }

   public void start() {
      this.server.start();
   }

   public void stop() {
      this.server.stop(0);
   }

   public int getPort() {
      return this.server.getAddress().getPort();
   }

   public List<Record> getRecords() {
      synchronized (this.records) {
         return new ArrayList<>(this.records);
      }
   }

   private void handle(HttpExchange exchange) throws IOException {
      String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
      String answer;
      int status = 200;
      try (InputStream in = exchange.getRequestBody()) {
         // Only PutRecords is served; other Kinesis operations, such as PutRecord or
         // DescribeStream, get 400 UnknownOperationException here.
         if (!"Kinesis_20131202.PutRecords".equals(target)) {
            status = 400;
            answer = "{\"__type\":\"UnknownOperationException\"}";
         } else {
            JsonObject request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String stream = request.get("StreamName").getAsString();
            JsonArray results = new JsonArray();
            for (JsonElement element : request.getAsJsonArray("Records")) {
               JsonObject record = element.getAsJsonObject();
               byte[] data = Base64.getDecoder().decode(record.get("Data").getAsString());
               boolean gzipped = data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b;
               if (gzipped) {
                  try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
                     data = gzip.readAllBytes();
                  }
               }
               String text = new String(data, StandardCharsets.UTF_8);
               String partitionKey = record.get("PartitionKey").getAsString();
               synchronized (this.records) {
                  this.records.add(new Record(stream, partitionKey, text, gzipped));
                  JsonObject result = new JsonObject();
                  // Sequence numbers count stored records and every record lands in one fixed
                  // shard, whereas Kinesis picks the shard by hashing the partition key.
                  result.addProperty("SequenceNumber", String.valueOf(this.records.size()));
                  result.addProperty("ShardId", "shardId-000000000000");
                  results.add(result);
               }
               System.out.println(stream + " [" + partitionKey + "] " + text);
            }
            JsonObject response = new JsonObject();
            // No record is ever reported as failed.
            response.addProperty("FailedRecordCount", 0);
            response.add("Records", results);
            answer = response.toString();
         }
      } catch (RuntimeException e) {
         status = 400;
         answer = "{\"__type\":\"SerializationException\"}";
      }
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
