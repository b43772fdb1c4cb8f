package unnamed;

/**
 * Stand-in for the Flutter embedding's plugin interface (FlutterPlugin): the engine calls these
 * when it attaches a plugin and when it lets it go.
 */
public interface PluginInterface {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
