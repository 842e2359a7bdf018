package coroutine;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.ResultKt;
import kotlin.Unit;

public abstract class CoroutineStarter {
   // Resumes the completion with the failure, then rethrows the same exception unchecked.
   private static final void resumeWithException(Continuation completion, Throwable exception) {
      completion.resumeWith(ResultKt.createFailure(exception));
      // sneakyThrow never returns; the throw only satisfies the compiler.
      throw sneakyThrow(exception);
   }

   public static final void startCoroutine(Continuation continuation, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         // A failure while dispatching reaches the catch below, not the coroutine body.
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
      } catch (Throwable exception) {
         resumeWithException(completion, exception);
      }

   }

   public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
      try {
         // The coroutine is built unintercepted and then intercepted, so the first resume runs
         // through the context's interceptor.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
      } catch (Throwable exception) {
         resumeWithException(completion, exception);
      }

   }

   // Bit 4 of the mask means onCancellation was not given and defaults to null.
   public static void startCoroutineCancellableWithDefaults(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Only bit 4 is read; other bits and marker are ignored.
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startCoroutineCancellable(block, receiver, completion, onCancellation);
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so checked exceptions escape without a throws clause.
      throw (T) thrown;
   }
}
