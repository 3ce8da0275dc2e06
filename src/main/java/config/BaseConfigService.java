package config;

/**
 * A source of config values by key.
 */
public abstract class BaseConfigService {
    public abstract String getConfig(String key);
}
