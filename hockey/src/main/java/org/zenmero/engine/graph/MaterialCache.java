package org.zenmero.engine.graph;

/**
 * Materials shared by the models. The stand-in model loader loads none, so it stays empty.
 */
public class MaterialCache {
}
