// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.event.*;

public class PluginManager {

    private record Handler(Listener listener, Plugin plugin, Method method, Class<?> eventClass, EventHandler info) {
    }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Registers every @EventHandler method taking exactly one Event subtype, superclasses included. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler info = method.getAnnotation(EventHandler.class);
                if (info == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    server.log("Invalid event handler " + type.getName() + "." + method.getName());
                    continue;
                }
                method.setAccessible(true);
                handlers.add(new Handler(listener, plugin, method, params[0], info));
            }
        }
    }

    /** Runs the handlers for exactly this event class, LOWEST to MONITOR. */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.eventClass() == event.getClass()) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(handler -> handler.info().priority()));
        for (Handler handler : matching) {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                logFailure(event, handler, e.getCause());
            } catch (Throwable e) {
                logFailure(event, handler, e);
            }
        }
    }

    private void logFailure(Event event, Handler handler, Throwable cause) {
        server.log("Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener().getClass().getSimpleName()
                + "." + handler.method().getName() + " (" + handler.plugin().getName() + "): " + cause);
    }

    public void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** The plug-in's registered listeners, each once, in registration order. */
    public List<Listener> getListeners(Plugin plugin) {
        List<Listener> listeners = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.plugin() == plugin && !listeners.contains(handler.listener())) {
                listeners.add(handler.listener());
            }
        }
        return listeners;
    }
}
