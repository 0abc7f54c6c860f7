package game;
import java.util.Vector;

public final class GameWorld extends Base
{
	public Sprite2[] layers;
	private Bone[] bones;
	public Vector effects = new Vector<>();
	public long lastTick;
	public Vector objectList;
	private WorldState worldState;

	// Reads the layers and bones with their collision polygons; object polygons are moved to the object's position.
	private void readModel(final StreamReader stream) {
		try {

			this.layers = new Sprite2[stream.input.readUnsignedShort()];
			short countAnim;
			Vector<Object> polyItems = new Vector<>();
			for (short i = 0; i < this.layers.length; ++i) {
				// The list is shared across layers, so clearing it keeps one layer's polygons out
				// of the next.
				polyItems.removeAllElements();
				this.layers[i] = new Sprite2();
				this.layers[i].x = stream.input.readShort();
				this.layers[i].y = stream.input.readShort();
				this.layers[i].kind = stream.input.readByte();
				this.layers[i].depth = stream.input.readShort();
				// Polygons from all groups go into one list and become a single shape.
				countAnim = (short) stream.readUByte();
				for (int k = 0; k < countAnim; ++k) {
					final short polyCount = (short) stream.readUByte();
					for (int k2 = 0; k2 < polyCount; ++k2) {
						final Control poly;
						(poly = new Control()).nodes = new Label[stream.input.readByte() / 2];
						for (int k3 = 0; k3 < poly.nodes.length; ++k3) {
							poly.nodes[k3] = new Label();
							poly.nodes[k3].setPosition(stream.input.readShort(), stream.input.readShort());

							// The first node sets the bounding box and later nodes widen it. Nodes
							// (2,5) and (-1,7) give x from -1 to 2 and y from 5 to 7.
							if (k3 == 0) {
								poly.minX = (poly.maxX = poly.nodes[k3].x);
								poly.minY = (poly.maxY = poly.nodes[k3].y);
							} else {
								if (poly.nodes[k3].x < poly.minX) {
									poly.minX = poly.nodes[k3].x;
								}
								if (poly.nodes[k3].x > poly.maxX) {
									poly.maxX = poly.nodes[k3].x;
								}
								if (poly.nodes[k3].y < poly.minY) {
									poly.minY = poly.nodes[k3].y;
								}
								if (poly.nodes[k3].y > poly.maxY) {
									poly.maxY = poly.nodes[k3].y;
								}
							}
						}
						polyItems.addElement(poly);
					}
				}

				// A layer without polygons leaves its shape unset.
				if (polyItems.size() > 0) {
					final Control[] shapes = new Control[polyItems.size()];
					for (int idx = 0; idx < polyItems.size(); ++idx) {
						shapes[idx] = (Control) polyItems.elementAt(idx);
					}
					this.layers[i].shape = new Screen3(shapes);
				}
			}
			this.bones = new Bone[stream.input.readUnsignedShort()];
			for (int j = 0; j < this.bones.length; ++j) {
				// The list is cleared here so a bone does not pick up the last layer's or bone's
				// polygons.
				polyItems.removeAllElements();
				this.bones[j] = new Bone();
				this.bones[j].x = stream.input.readShort();
				this.bones[j].y = stream.input.readShort();

				this.bones[j].objects = new WorldObject[stream.readUByte()];

				for (int k = 0; k < this.bones[j].objects.length; ++k) {
					this.bones[j].objects[k] = new WorldObject(stream.input.readShort());
					// The position that is read is also kept in phase2 and variant.
					this.bones[j].objects[k].x = (this.bones[j].objects[k].phase2 = stream.input.readShort());
					this.bones[j].objects[k].y = (this.bones[j].objects[k].variant = stream.input.readShort());

					this.bones[j].objects[k].animFrame = stream.input.readByte();

					if (this.bones[j].objects[k].getTemplate().shape != null) {
						for (int l = 0; l < this.bones[j].objects[k].getTemplate().shape.parts.length; ++l) {
							final Control objPoly = this.bones[j].objects[k].getTemplate().shape.parts[l].getShape();
							// Only animFrame 7 copies the nodes before the shift. For any other
							// value, the nodes returned by getShape are offset in place.
							if (this.bones[j].objects[k].animFrame == 7) {
								objPoly.nodes = Util.copyNodes(objPoly.nodes);
							}
							for (int m = 0; m < objPoly.nodes.length; ++m) {
								final Label nodeX = objPoly.nodes[m];
								final Label nodeXAlias = nodeX;
								nodeX.x += this.bones[j].objects[k].x;
								final Label nodeY = objPoly.nodes[m];
								final Label nodeYAlias = nodeY;
								nodeY.y += this.bones[j].objects[k].y;
								if (m == 0) {
									// The bounds are rebuilt after the shift, so they cover the
									// moved nodes.
									objPoly.minX = (objPoly.maxX = objPoly.nodes[m].x);
									objPoly.minY = (objPoly.maxY = objPoly.nodes[m].y);
								} else {
									if (objPoly.nodes[m].x < objPoly.minX) {
										objPoly.minX = objPoly.nodes[m].x;
									}
									if (objPoly.nodes[m].x > objPoly.maxX) {
										objPoly.maxX = objPoly.nodes[m].x;
									}
									if (objPoly.nodes[m].y < objPoly.minY) {
										objPoly.minY = objPoly.nodes[m].y;
									}
									if (objPoly.nodes[m].y > objPoly.maxY) {
										objPoly.maxY = objPoly.nodes[m].y;
									}
								}
							}
							polyItems.addElement(objPoly);
						}
					}
				}

				// A bone's own polygons come after its objects' polygons in the same shape.
				countAnim = (short) stream.readUByte();
				for (int group = 0; group < countAnim; ++group) {
					final short boneCount = (short) stream.readUByte();
					for (int p = 0; p < boneCount; ++p) {
						final Control bonePoly;
						(bonePoly = new Control()).nodes = new Label[stream.input.readByte() / 2];
						for (int q = 0; q < bonePoly.nodes.length; ++q) {
							bonePoly.nodes[q] = new Label();
							bonePoly.nodes[q].setPosition(stream.input.readShort(), stream.input.readShort());

							if (q == 0) {
								bonePoly.minX = (bonePoly.maxX = bonePoly.nodes[q].x);
								bonePoly.minY = (bonePoly.maxY = bonePoly.nodes[q].y);
							} else {
								if (bonePoly.nodes[q].x < bonePoly.minX) {
									bonePoly.minX = bonePoly.nodes[q].x;
								}
								if (bonePoly.nodes[q].x > bonePoly.maxX) {
									bonePoly.maxX = bonePoly.nodes[q].x;
								}
								if (bonePoly.nodes[q].y < bonePoly.minY) {
									bonePoly.minY = bonePoly.nodes[q].y;
								}
								if (bonePoly.nodes[q].y > bonePoly.maxY) {
									bonePoly.maxY = bonePoly.nodes[q].y;
								}
							}
						}
						polyItems.addElement(bonePoly);
					}
				}

				if (polyItems.size() > 0) {
					final Control[] boneShapes = new Control[polyItems.size()];
					for (int idx = 0; idx < polyItems.size(); ++idx) {
						boneShapes[idx] = (Control) polyItems.elementAt(idx);
					}
					this.bones[j].shape = new Screen3(boneShapes);
				}
			}
		} catch (final Throwable exception) {
			// Any failure, including a stream that ends early, goes through rethrow$.
			throw rethrow$(exception);
		}
	}
}
