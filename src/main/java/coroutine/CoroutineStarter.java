package coroutine;

import continuation.Continuation;

import dispatch.DispatchedContinuations;

import functions.Function1;
import functions.Function2;

import intrinsics.Intrinsics;

import runtime.Outcome;
import runtime.ResultKt;
import runtime.Unit;

public abstract class CoroutineStarter {
   // Resumes the completion with the failure, then rethrows the same exception unchecked.
   private static final void resumeWithException(Continuation completion, Throwable exception) {
      Outcome.Companion companion = Outcome.COMPANION;
      completion.resumeWith(Outcome.of(ResultKt.createFailure(exception)));
      // sneakyThrow never returns; the throw only satisfies the compiler.
      throw sneakyThrow(exception);
   }

   public static final void startCoroutine(Continuation continuation, Continuation completion) {
      try {
         Continuation intercepted = Intrinsics.intercepted(continuation);
         Outcome.Companion companion = Outcome.COMPANION;
         // A failure while dispatching reaches the catch below, not the coroutine body.
         DispatchedContinuations.resumeCancellableWithDefault(intercepted, Outcome.of(Unit.INSTANCE), null, 2, null);
      } catch (Throwable exception) {
         resumeWithException(completion, exception);
      }

   }

   public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
      try {
         // The coroutine is built unintercepted and then intercepted, so the first resume runs
         // through the context's interceptor.
         Continuation intercepted = Intrinsics.intercepted(Intrinsics.createUnintercepted(block, receiver, completion));
         Outcome.Companion companion = Outcome.COMPANION;
         DispatchedContinuations.resumeCancellableWith(intercepted, Outcome.of(Unit.INSTANCE), onCancellation);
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
