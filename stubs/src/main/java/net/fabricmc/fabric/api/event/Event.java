// Stand-in for Fabric API's Event: listeners in registration order behind one invoker built by the event's owner.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** combine turns the live listener list into the invoker (it sees listeners added later). */
    public Event(Function<List<T>, T> combine) {
        this.invoker = combine.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
