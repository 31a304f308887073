package unnamed;

/**
 * The callbacks of the online requests in the GameWorld program: GameActor queues them on the request
 * thread and replays them through GameActor.dispatch on the game thread, where GameWorld handles them.
 * The number in each name is the entry's type in the queue.
 */
public interface MessageHandler {
    void queueZero(int id, int key, String text);
    void queueOne(int id, int key, String text);
    void queueTwo(int id);
    void queueThree(int id, GameActor table, String name, int version);
    void queueFour(int id);
    void queueFive(int id, String text);
    void queueSix(int id, int result);
    void queueSeven(int id, int key);
    void queueEight(int id);
    void queueNine(int id, String[] list);
    void queueTen(int id);
    void queueEleven(int id, String title, String text);
    void queueTwelve(int id, String text, int result);
    void queueThirteen(String text);
}
