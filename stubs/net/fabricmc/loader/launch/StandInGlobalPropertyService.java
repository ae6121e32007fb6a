// Stand-in for Fabric Loader's Mixin global property service (a plain map of Mixin's global properties).
package net.fabricmc.loader.launch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public class StandInGlobalPropertyService implements IGlobalPropertyService {

    private static final Map<String, Object> PROPERTIES = new ConcurrentHashMap<>();

    private record Key(String name) implements IPropertyKey {
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) PROPERTIES.get(((Key) key).name());
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        if (value == null) {
            PROPERTIES.remove(((Key) key).name());
        } else {
            PROPERTIES.put(((Key) key).name(), value);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(((Key) key).name(), defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(((Key) key).name());
        return value != null ? value.toString() : defaultValue;
    }
}
