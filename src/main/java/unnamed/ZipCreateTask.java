package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Zips paths into an archive for the zip route (MediaFileTask's label 4). */
public final class ZipCreateTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final File target;
   public final ArrayList paths;

   public ZipCreateTask(File target, List paths, Continuation continuation) {
      super(2, continuation);
      this.target = target;
      this.paths = new ArrayList(paths);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new ZipCreateTask(this.target, this.paths, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((ZipCreateTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object o) {
      ResultKt.throwOnFailure(o);
      // Label 4: returns whether target exists after the move. Any throwable gives FALSE.
      File target = this.target;
      ArrayList paths = this.paths;
      Object result;
      try {
         File parentFile = target.getParentFile();
         if (parentFile != null) {
            parentFile.mkdirs();
         }
         ArrayList files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));
         for (String path : (ArrayList<String>) paths) {
            files.add(new File(path));
         }
         ConstantFactory.moveAll(files, target);
         result = target.exists();
      } catch (Throwable t) {
         result = ResultKt.createFailure(t);
      }
      return result instanceof Result.Failure ? Boolean.FALSE : result;
   }
}
