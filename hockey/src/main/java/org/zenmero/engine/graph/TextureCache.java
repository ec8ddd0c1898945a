package org.zenmero.engine.graph;

/**
 * Textures shared by the models. The stand-in model loader loads none, so it stays empty.
 */
public class TextureCache {
}
