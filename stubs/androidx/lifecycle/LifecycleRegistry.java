// Stand-in for AndroidX Lifecycle's LifecycleRegistry (lifecycle-runtime, an AAR served only by Google's repository):
// the Lifecycle that activities and fragments move through their states, telling each observer every event on the
// way, as Glide's requests follow their page. Observers are adapted by lifecycle-common's Lifecycling.
package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        owner = provider;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    /** A new observer is brought up to the current state at once. */
    @Override
    public void addObserver(LifecycleObserver observer) {
        ObserverWithState entry = new ObserverWithState(observer);
        if (observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, entry);
        entry.moveTo(state);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (ObserverWithState entry : observers.values().toArray(new ObserverWithState[0])) {
            if (observers.containsValue(entry)) {
                entry.moveTo(state);
            }
        }
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }

    private final class ObserverWithState {
        private final LifecycleEventObserver observer;
        private State observed = State.INITIALIZED;

        ObserverWithState(LifecycleObserver observer) {
            this.observer = Lifecycling.lifecycleEventObserver(observer);
        }

        void moveTo(State target) {
            while (observed.compareTo(target) < 0) {
                Event up = Event.upFrom(observed);
                observed = up.getTargetState();
                observer.onStateChanged(owner, up);
            }
            while (observed.compareTo(target) > 0) {
                Event down = Event.downFrom(observed);
                observed = down.getTargetState();
                observer.onStateChanged(owner, down);
            }
        }
    }
}
