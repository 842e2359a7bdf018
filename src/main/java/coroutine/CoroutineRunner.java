package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlin.ResultKt;

import kotlin.jvm.internal.TypeIntrinsics;

public abstract class CoroutineRunner {
   public static final void startCoroutineUndispatched(Function2 block, Object receiver, Continuation completion) {
      // The probed continuation is used for both the call and the resumes, so debug probes see
      // this coroutine.
      Continuation probedCompletion = DebugProbesKt.probeCoroutineCreated(completion);

      Object value;
      try {
         CoroutineContext context = completion.getContext();
         // The thread context holds only for the direct call and is restored in finally, even when
         // the block throws.
         Object oldValue = ThreadContextKt.updateThreadContext(context, null);

         try {
            value = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probedCompletion);
         } finally {
            ThreadContextKt.restoreThreadContext(context, oldValue);
         }
      } catch (Throwable exception) {
         // A failure goes to completion and is not rethrown. Return skips the resume below, so
         // completion is resumed only once.
         value = ResultKt.createFailure(exception);
         probedCompletion.resumeWith(value);
         return;
      }

      // The suspended marker means the block resumes completion itself later.
      if (value != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         probedCompletion.resumeWith(value);
      }

   }

   public static final Object runUnintercepted(ScopeCoroutine scope, Object receiver, Function2 block) {
      Object value;
      try {
         value = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
      } catch (Throwable exception) {
         // Failures become a completed-exceptionally state, so they go through makeCompletingOnce
         // like a normal result.
         value = new CompletedExceptionally(exception, false);
      }

      if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return IntrinsicsKt.getCOROUTINE_SUSPENDED();
      } else {
         Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(value);
         // While children are still running, the result is not ready, so the caller suspends.
         if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
         } else if (state instanceof CompletedExceptionally) {
            // A failed final state is rethrown to the caller unchecked.
            throw sneakyThrow(((CompletedExceptionally) state).cause);
         } else {
            return JobSupportKt.unboxState(state);
         }
      }
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
