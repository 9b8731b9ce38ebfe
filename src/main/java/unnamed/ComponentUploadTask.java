package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Installs a component from an uploaded stream, a binary or a tar.gz holding it (MediaFileTask's label 0,
 * moved here). run gives the installed version ("" when none is known), or a Result failure.
 */
public final class ComponentUploadTask {
   public final Object first;
   public final Object second;
   public final Object third;

   public ComponentUploadTask(ComponentService service, String id, InputStream input) {
      this.first = service;
      this.third = id;
      this.second = input;
   }

   /** The failure that run gave, or null. */
   public static Throwable failureOf(Object result) {
      return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
   }

   public Object run() {
            // Label 0: installs a component from an uploaded stream, optionally a gzip archive. It
            // returns the installed version, or the empty string when none is known. Any throwable
            // is wrapped as a Result failure instead of thrown.
            ComponentState state = ((ComponentService) this.first).primary;
            String id = (String) this.third;
            InputStream input = (InputStream) this.second;
            Object result = "";
            try {
               id.getClass();
               boolean known = false;
               for (Object component : state.components) {
                  if (((ComponentInfo) component).id.equals(id)) {
                     known = true;
                     break;
                  }
               }
               if (!known) {
                  throw new IllegalArgumentException("\u672a\u77e5\u7ec4\u4ef6: " + id);
               }
               // Only one install may run at a time. The finally below resets the flag only for
               // the call that set it, so a rejected call never clears another install's flag.
               if (!state.installing.compareAndSet(false, true)) {
                  throw new Exception("\u5df2\u6709\u7ec4\u4ef6\u6b63\u5728\u5b89\u88c5\u4e2d\uff0c\u8bf7\u7a0d\u5019");
               }
               File uploadFile = state.settings.fileFor(id + ".upload");
               File binFile = state.settings.fileFor(id + ".bin");
               try {
                  state.progress = new ComponentProgress(id, ComponentStatus.INSTALLING, 0,
                        "\u6b63\u5728\u63a5\u6536\u4e0a\u4f20...");
                  MessageDigest digest = MessageDigest.getInstance("SHA-256");
                  FileOutputStream out = new FileOutputStream(uploadFile);
                  long total = 0L;
                  try {
                     byte[] buffer = new byte[65536];
                     while (true) {
                        int read = input.read(buffer);
                        if (read < 0) {
                           break;
                        }
                        total += (long) read;
                        // 96 MB upload limit
                        if (total > ComponentService.MAX_UPLOAD) {
                           throw new Exception("\u4e0a\u4f20\u4f53\u79ef\u8d85\u8fc7 96MB \u9650\u5236");
                        }
                        out.write(buffer, 0, read);
                        // The hash covers the raw uploaded bytes, not the extracted binary.
                        digest.update(buffer, 0, read);
                     }
                  } catch (Throwable t) {
                     CloseableKt.closeFinally(out, t);
                     throw t;
                  }
                  out.close();
                  // Checked after the file is written and closed. The finally still removes the
                  // empty file.
                  if (total <= 0L) {
                     throw new IllegalArgumentException("\u4e0a\u4f20\u5185\u5bb9\u4e3a\u7a7a");
                  }
                  FileInputStream in = new FileInputStream(uploadFile);
                  byte[] header;
                  try {
                     header = new byte[2];
                     // For a one-byte upload, header[1] stays 0, so the upload is not treated as
                     // gzip.
                     in.read(header);
                  } catch (Throwable t) {
                     CloseableKt.closeFinally(in, t);
                     throw t;
                  }
                  in.close();
                  File source;
                  // gzip magic bytes: the upload is an archive that needs extracting
                  if (header[0] == 31 && header[1] == -117) {
                     state.progress = new ComponentProgress(id, ComponentStatus.EXTRACTING, 50,
                           "\u6b63\u5728\u4ece\u538b\u7f29\u5305\u63d0\u53d6 " + id + "...");
                     ResultKt.throwOnFailure(TarGzExtract.extractTarGz(uploadFile, binFile, id));
                     source = binFile;
                  } else {
                     source = uploadFile;
                  }
                  state.progress = new ComponentProgress(id, ComponentStatus.INSTALLING, 90, "\u6b63\u5728\u5b89\u88c5...");
                  Settings2 settings = state.settings;
                  byte[] hash = digest.digest();
                  String hex = ArraysKt.joinToString(hash, "", "", "", -1, "...", b -> String.format("%02x", b));
                  long now = System.currentTimeMillis();
                  ResultKt.throwOnFailure(settings.install(id, source, new BinaryComponentMeta(id, "", hex, 0L, "manual", now)));
                  String version = state.installedVersion(id);
                  if (version != null && !StringsKt.isBlank(version)) {
                     state.settings.updateVersion(id, version);
                  }
                  String message = id + " \u5df2\u5b89\u88c5\uff08\u672c\u5730\u4e0a\u4f20"
                        + (version != null && !StringsKt.isBlank(version) ? " v" + version : "") + "\uff09";
                  state.progress = new ComponentProgress(id, ComponentStatus.DONE, 100, message);
                  if (version != null) {
                     result = version;
                  }
               } catch (Exception failure) {
                  // The failed state keeps the percent reached so far. Throwables that are not
                  // Exceptions skip this step but still run the finally.
                  int percent = state.progress.percent;
                  String message = failure.getMessage();
                  state.progress = new ComponentProgress(id, ComponentStatus.FAILED, percent,
                        message == null ? "\u4e0a\u4f20\u5b89\u88c5\u5931\u8d25" : message);
                  throw failure;
               } finally {
                  // Both temporary files are removed on success and on failure, whether or not
                  // they were created.
                  uploadFile.delete();
                  binFile.delete();
                  state.installing.set(false);
               }
            } catch (Throwable t) {
               result = ResultKt.createFailure(t);
            }
            return result;
   }
}
