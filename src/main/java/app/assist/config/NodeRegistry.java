/*
 * Keeps ViewNode objects in a map keyed by string id, starting with the single node passed to the
 * constructor; putNode replaces any node already stored under the same id.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeRegistry {
    public final Map<String, ViewNode> nodes;

    public NodeRegistry(String key, ViewNode viewNode) {
        this.nodes = new HashMap<>();
        nodes.put(key, viewNode);
    }

    public ViewNode getNode(String id) {
        return nodes.get(id);
    }

    /**
     * Ids with no node are skipped, so the result keeps request order but may be shorter; an empty
     * id list gives an empty list.
     */
    public List<ViewNode> getNodes(List<String> ids) {
        List<ViewNode> result = new ArrayList<>();
        for (String id : ids) {
            ViewNode node = nodes.get(id);
            if (node == null) continue;
            result.add(node);
        }
        return result;
    }

    public void putNode(String id, ViewNode node) {
        nodes.put(id, node);
    }
}
