package unnamed;

import java.io.InputStream;
import kotlin.collections.CollectionsKt;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Opens an object of a storage source as a stream (MediaFileTask's label 12), from byte offset on. */
public final class ObjectStreamOpener {
   private ObjectStreamOpener() {
   }

   public static InputStream open(ObjectStorageClient client, String key, long offset) throws StorageException {
      String path = ObjectStorageClient.resolvePath(client, key);
      Request.Builder builder = new Request.Builder();
      builder.url(client.buildObjectUrl(path, CollectionsKt.emptyList()));
      builder.method("GET", null);
      if (offset > 0) builder.header("Range", "bytes=" + offset + "-");
      // Payload hash of an empty body
      Response response = client.execute(builder.build(), "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", true);
      ResponseBody body = response.body();
      // Without a body, the response is closed here because nothing else will hold it.
      if (body == null) {
         response.close();
         throw new StorageException("\u54cd\u5e94\u4f53\u4e3a\u7a7a\uff1a".concat(key), null);
      }
      InputStream stream = body.source().inputStream();
      // On success the response is not closed here. It is handed to ResponseInputStream together
      // with the body stream.
      return new ClosingInputStream(stream, response);
   }
}
