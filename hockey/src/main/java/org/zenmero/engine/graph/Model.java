/*
 * Pairs an id, the key under which Scene stores the model, with the mutable list of entities that
 * show it; Scene.addEntity appends to that list.
 */
package org.zenmero.engine.graph;

import java.util.ArrayList;
import java.util.List;

import org.zenmero.engine.scene.Entity;

/**
 * A model and the entities that show it.
 */
public class Model {

    private final String id;
    private final List<Entity> entitiesList;

    public Model(String id) {
        this.id = id;
        entitiesList = new ArrayList<>();
    }

    public List<Entity> getEntitiesList() {
        return entitiesList;
    }

    public String getId() {
        return id;
    }
}
