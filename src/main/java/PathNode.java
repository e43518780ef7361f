/**
 * A cell of GameCanvas.floodReachable's queue with the steps still left on reaching it.
 */
public class PathNode {
    int x;
    int y;
    int steps;

    PathNode(int x, int y, int steps) {
        this.x = x;
        this.y = y;
        this.steps = steps;
    }
}
