/*
 * Loads the table model from its Collada file into the scene caches, then places the table entity
 * at the origin with scale 1 and adds it to the scene.
 */
package com.caldalix.hockey;

import org.zenmero.engine.Window;
import org.zenmero.engine.graph.Model;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Entity;
import org.zenmero.engine.scene.ModelLoader;
import org.zenmero.engine.scene.Scene;

/**
 * Table is the table of the hockey game itself (entity).
 */
public class Table extends Entity {

    public Table() {
        // The model id passed here must match the id under which init registers the loaded model.
        super("table-entity", "table-model");
    }

    public void init(Window window, Scene scene, Render render) {
        Model tableModel = ModelLoader.loadModel("table-model", "resources/models/table/table_v3.dae",
                scene.getTextureCache(), scene.getMaterialCache(), false);
        scene.addModel(tableModel);

        // Scale and position are set before updateModelMatrix so the matrix reflects them.
        setScale(1);
        setPosition(0, 0, 0);
        updateModelMatrix();
        scene.addEntity(this);
    }

}
