// Stand-in for Minecraft's Path: only the members dratavia calls. The nodes to walk and the
// index of the next one.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, boolean reached) {
        this.nodes = nodes;
        this.reached = reached;
    }

    public int getNextNodeIndex() { return nextNodeIndex; }
    public int getNodeCount() { return nodes.size(); }
    public Node getNode(int index) { return nodes.get(index); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }

    /** Whether the path ends at its target rather than as near as it could get. */
    public boolean canReach() { return reached; }
}
