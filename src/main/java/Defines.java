/** Screen size, the same as GameDef's. */
class Defines {
	static final int WIDTH = GameDef._WIDTH;
	static final int HEIGHT = GameDef._HEIGHT;
}
