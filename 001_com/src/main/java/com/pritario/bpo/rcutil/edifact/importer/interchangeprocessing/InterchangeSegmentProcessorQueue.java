/*
 * Decouples segment producers from a processor: process() appends dispatches to a concurrent
 * queue, and one task on the executor drains it in order, passing each to the wrapped processor.
 * start() must run first, since process() drops dispatches unless RUNNING. stop() lets the task
 * finish the queue before ending; cancel() ends it after the current dispatch. The queue's monitor
 * carries wake-ups between producers and the task.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.importer.status.StatusManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterchangeSegmentProcessorQueue implements InterchangeSegmentProcessor {

    /**
     * Lifecycle: OFF, STARTING in start(), RUNNING once the task is submitted, STOPPING while
     * down() waits, then OFF.
     */
    private static enum STATUS {

        OFF,
        STARTING,
        RUNNING,
        STOPPING
    }

    private static final Logger log = LoggerFactory.getLogger(InterchangeSegmentProcessorQueue.class);

    private final ConcurrentLinkedQueue<SegmentDispatch> segmentBuffer = new ConcurrentLinkedQueue<>();

    private final ExecutorService executorService;
    private final StatusManager statusManager;
    private final InterchangeSegmentProcessor interchangeSegmentProcessor;

    private Future<Object> processingResult;
    private AtomicReference<STATUS> status = new AtomicReference<>(STATUS.OFF);
    /**
     * Volatile because the task reads these flags while other threads set them.
     */
    private volatile boolean cancel = false;
    private volatile boolean stop = false;

    public InterchangeSegmentProcessorQueue(InterchangeSegmentProcessor interchangeSegmentProcessor,
            ExecutorService executorService, StatusManager statusManager) {
        this.interchangeSegmentProcessor = interchangeSegmentProcessor;
        this.executorService = executorService;
        this.statusManager = statusManager;
    }

    public void start() {
        // Waits in 100 ms steps until a previous run is OFF again, so only one task drains the
        // queue; interrupts are swallowed.
        while (!status.compareAndSet(STATUS.OFF, STATUS.STARTING)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // nix
            }
        }

        segmentBuffer.clear();
        cancel = false;
        stop = false;

        this.processingResult = executorService.submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // Ends at once on cancel, or on stop when the queue is empty; otherwise it waits
                // for more.
                while (!cancel && (!segmentBuffer.isEmpty() || !stop)) {
                    if (!segmentBuffer.isEmpty()) {
                        log.debug("Queue: Process segment");
                        SegmentDispatch segmentDispatch = segmentBuffer.remove();
                        try {
                            // A runtime failure is logged and draining continues with the next
                            // dispatch.
                            interchangeSegmentProcessor.process(segmentDispatch);
                        } catch (RuntimeException e) {
                            log.error("Fehler bei der Verarbeitung eines Segments", e);
                        }

                        if (segmentDispatch instanceof ProcessSegmentDispatch) {
                            log.debug("Queue: Segment removed: "
                                    + ((ProcessSegmentDispatch) segmentDispatch).getSegment().getNumber());
                        } else {
                            log.debug("Queue: Segment removed");
                        }

                        // After an abort, the following queued dispatches with the same
                        // interchange protocol entry are dropped up to the first of another
                        // interchange, including an already queued end dispatch built on the same
                        // status.
                        if (statusManager.isAbortInterchange()) {
                            log.debug("Clear queue for current interchange on abort");
                            while (!segmentBuffer.isEmpty() && segmentBuffer.peek().getProcessingStatus()
                                    .getInterchange().getProtocolEntry()
                                    .equals(segmentDispatch.getProcessingStatus().getInterchange().getProtocolEntry())) {
                                segmentBuffer.remove();
                            }
                        }
                    } else {
                        // Emptiness is rechecked under the monitor, and process() notifies under
                        // it after adding, so an add between the outer check and wait() is not
                        // missed.
                        synchronized (segmentBuffer) {
                            while (!cancel && !stop && segmentBuffer.isEmpty()) {
                                try {
                                    log.debug("Queue: Sleeping...");
                                    segmentBuffer.wait();
                                    log.debug("Queue: Wakeup");
                                } catch (InterruptedException e) {
                                    // nix
                                }
                            }
                        }
                    }
                }
                return null;
            }
        });
        // Set only after submission, so down() never sees RUNNING without a future.
        status.set(STATUS.RUNNING);

    }

    /**
     * Abbruch der queue. Der aktulle job wird ignoriert.
     */
    public void cancel() {
        cancel = true;
        down();
    }

    /**
     * Beendet die queue, werstet aber erst die gestarteten jobs ab.
     */
    public void stop() {
        stop = true;
        down();
    }

    /**
     * Beendet die queue.
     */
    private void down() {
        // Spins without sleeping while a start() is under way.
        while (STATUS.STARTING.equals(status.get())) {
        }
        // Only one caller moves RUNNING to STOPPING; others, and calls while OFF, return at once.
        if (!status.compareAndSet(STATUS.RUNNING, STATUS.STOPPING)) {
            return;
        }
        synchronized (segmentBuffer) {
            segmentBuffer.notifyAll();
        }
        while (true) {
            try {
                // Blocks until the task returns; interrupts only repeat the wait.
                processingResult.get();
                // Alles ok
                break;
            } catch (InterruptedException e) {
                // ignorieren
            } catch (ExecutionException e) {
                // A task failure is logged only when stopping, not on cancel.
                if (!cancel) {
                    log.error("Fehler beim Warten auf die Beendigung der Queue", e);
                }
                break;
            } catch (CancellationException e) {
                log.error("Fehler beim Warten auf die Beendigung der Queue", e);
                break;
            }
        }
        // Drops what cancel left queued; process() adds nothing meanwhile because status is not
        // RUNNING.
        segmentBuffer.clear();
        status.set(STATUS.OFF);
    }

    @Override
    public void process(SegmentDispatch segmentDispatch) {
        if (STATUS.RUNNING.equals(status.get())) {
            segmentBuffer.add(segmentDispatch);
            log.debug("Queue: Segment added");
            synchronized (segmentBuffer) {
                segmentBuffer.notifyAll();
            }
        }
    }

}
