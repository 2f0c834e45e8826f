// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: delivers each posted event to the
// listeners whose event type accepts it, in registration order, until one cancels it.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    /** type is null for addListener lambdas, whose event type is only known by the cast they do. */
    private record Listener(Class<?> type, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        Object instance = isClass ? null : target;
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(method.getModifiers()) != isClass) continue;
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, instance, event)));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled()) break;
            if (listener.type() != null && !listener.type().isInstance(event)) continue;
            try {
                listener.call().accept(event);
            } catch (ClassCastException e) {
                // A lambda's own cast has no visible frame of its own, so its failure shows this
                // class on top: that listener takes another event type. Anything else is real.
                StackTraceElement[] trace = e.getStackTrace();
                if (listener.type() != null || trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
            }
        }
        return event.isCanceled();
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
