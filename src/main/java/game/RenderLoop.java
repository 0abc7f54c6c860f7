/*
 * Runnable whose run() never returns, so it holds whatever thread runs it.
 */
package game;

final class RenderLoop implements Runnable {

	@Override
	public final void run() {

				// Бесконечно вызывает Chance.tick().
				while (true)
					Chance.tick();

		}

}
