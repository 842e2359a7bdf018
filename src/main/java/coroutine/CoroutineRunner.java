package coroutine;

import continuation.Continuation;
import continuation.CoroutineContext;

import debug.DebugProbes;

import dispatch.ScopeCoroutine;
import dispatch.ThreadContexts;

import functions.Function2;

import intrinsics.Intrinsics;

import jobs.CompletedExceptionally;
import jobs.JobStates;

import runtime.Outcome;
import runtime.ResultKt;

import types.TypeIntrinsics;

public abstract class CoroutineRunner {
   public static final void startCoroutineUndispatched(Function2 block, Object receiver, Continuation completion) {
      // The probed continuation is used for both the call and the resumes, so debug probes see
      // this coroutine.
      Continuation probedCompletion = DebugProbes.probeCoroutineCreated(completion);

      Object value;
      try {
         CoroutineContext context = completion.getContext();
         // The thread context holds only for the direct call and is restored in finally, even when
         // the block throws.
         Object oldValue = ThreadContexts.updateThreadContext(context, null);

         try {
            value = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probedCompletion);
         } finally {
            ThreadContexts.restoreThreadContext(context, oldValue);
         }
      } catch (Throwable exception) {
         Outcome.Companion companion = Outcome.COMPANION;
         // A failure goes to completion and is not rethrown. Return skips the resume below, so
         // completion is resumed only once.
         value = ResultKt.createFailure(exception);
         probedCompletion.resumeWith(Outcome.of(value));
         return;
      }

      // The suspended marker means the block resumes completion itself later.
      if (value != Intrinsics.coroutineSuspended()) {
         probedCompletion.resumeWith(Outcome.of(value));
      }

   }

   public static final Object runUnintercepted(ScopeCoroutine scope, Object receiver, Function2 block) {
      Object value;
      try {
         value = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
      } catch (Throwable exception) {
         // Failures become a completed-exceptionally state, so they go through makeCompletingOnce
         // like a normal result.
         value = new CompletedExceptionally(exception, false, 2, null);
      }

      if (value == Intrinsics.coroutineSuspended()) {
         return Intrinsics.coroutineSuspended();
      } else {
         Object state = scope.makeCompletingOnce(value);
         // While children are still running, the result is not ready, so the caller suspends.
         if (state == JobStates.COMPLETING_WAITING_CHILDREN) {
            return Intrinsics.coroutineSuspended();
         } else if (state instanceof CompletedExceptionally) {
            // A failed final state is rethrown to the caller unchecked.
            throw sneakyThrow(((CompletedExceptionally) state).cause);
         } else {
            return JobStates.unboxState(state);
         }
      }
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
