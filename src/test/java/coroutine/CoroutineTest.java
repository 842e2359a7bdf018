package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

import org.junit.Test;

public class CoroutineTest {
    /** Records how the coroutine ended. */
    private static class Completion implements Continuation<Object> {
        final CoroutineContext context;
        Object result;
        int resumes;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
            resumes++;
        }
    }

    private static final Function2<Object, Continuation<? super Object>, Object> FAILING = (receiver, continuation) -> {
        throw new IllegalStateException("failed");
    };

    @Test
    public void undispatchedStartResumesWithTheValueOrTheFailureOrWaits() {
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        CoroutineRunner.startCoroutineUndispatched((receiver, continuation) -> receiver + "!", "done", completion);
        assertEquals("done!", completion.result);
        CoroutineRunner.startCoroutineUndispatched(FAILING, null, completion);
        assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(completion.result));
        Completion waiting = new Completion(EmptyCoroutineContext.INSTANCE);
        CoroutineRunner.startCoroutineUndispatched((receiver, continuation) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), null, waiting);
        assertEquals(0, waiting.resumes);
    }

    @Test
    public void uninterceptedBlockInAScopeReturnsItsValueOrRethrows() {
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        ScopeCoroutine<Object> scope = new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, completion);
        assertEquals(42, CoroutineRunner.runUnintercepted(scope, 41, (receiver, continuation) -> (Integer) receiver + 1));
        ScopeCoroutine<Object> failing = new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, completion);
        assertThrows(IllegalStateException.class, () -> CoroutineRunner.runUnintercepted(failing, null, FAILING));
        ScopeCoroutine<Object> suspended = new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, completion);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(),
                CoroutineRunner.runUnintercepted(suspended, null, (receiver, continuation) -> IntrinsicsKt.getCOROUTINE_SUSPENDED()));
    }

    @Test
    public void startRunsTheBlockOnItsContextsDispatcher() {
        List<Runnable> queued = new ArrayList<>();
        Executor executor = queued::add;
        Completion completion = new Completion(ExecutorsKt.from(executor));
        CoroutineStarter.startCoroutine(
                IntrinsicsKt.createCoroutineUnintercepted((receiver, continuation) -> "ran", null, completion), completion);
        assertEquals(1, queued.size());
        assertNull(completion.result);
        queued.get(0).run();
        assertEquals("ran", completion.result);
        Completion cancellable = new Completion(ExecutorsKt.from(executor));
        CoroutineStarter.startCoroutineCancellable((receiver, continuation) -> "also ran", null, cancellable, null);
        queued.get(1).run();
        assertEquals("also ran", cancellable.result);
    }

    @Test
    public void failingDispatchReachesTheCompletionAndIsRethrown() {
        CoroutineDispatcher broken = new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                throw new IllegalStateException("no thread");
            }
        };
        Completion completion = new Completion(broken);
        IllegalStateException thrown = assertThrows(IllegalStateException.class,
                () -> CoroutineStarter.startCoroutineCancellable((receiver, continuation) -> "never", null, completion, null));
        assertEquals("no thread", thrown.getMessage());
        assertEquals(1, completion.resumes);
        assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(completion.result));
        assertTrue(completion.result != null);
    }
}
