package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.FilesKt;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;
import java.io.File;

/** Deletes a local file or directory for the delete route (MediaFileTask's label 6). */
public final class PathDeleteTask {
   public final String path;
   public final FileService service;

   public PathDeleteTask(String path, FileService service) {
      this.path = path;
      this.service = service;
   }

   public final Object invoke() {
      Object o = kotlin.Unit.INSTANCE;
      ResultKt.throwOnFailure(o);
      // Label 6: the result is always "ok", "failed" or "denied". "denied" appears only when
      // a SecurityException is thrown.
      String path = this.path;
      FileService service = this.service;
      Object status;
      try {
         File file = new File(path);
         if (file.exists()) {
            status = "ok";
            if (file.isDirectory()) {
               // A directory counts as failed when deleteRecursively returns false or when it still
               // exists afterwards.
               if (!FilesKt.deleteRecursively(file) || file.exists()) {
                  status = "failed";
               }
            } else {
               int deleted = 0;
               Context context = service.context;
               if (context != null) {
                  ContentResolver resolver = context.getContentResolver();
                  if (resolver != null) {
                     // The MediaStore row is deleted first. File.delete runs only when no
                     // row was removed.
                     deleted = resolver.delete(MediaStore.Files.getContentUri("external"),
                           "_data = ?", new String[]{path});
                  }
               }
               if (deleted <= 0 && !file.delete()) {
                  status = "failed";
               }
            }
         } else {
            // A path that does not exist counts as failed, not ok.
            status = "failed";
         }
      } catch (Throwable t) {
         status = ResultKt.createFailure(t);
      }
      Throwable error = status instanceof Result.Failure ? ((Result.Failure) status).exception : null;
      return error != null ? error instanceof SecurityException ? "denied" : "failed" : status;
   }
}
