package hui.surf.board;

import hui.surf.core.Aku;
import hui.surf.dm.core.ManagedBoard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reads many board files in parallel worker threads into ManagedBoards.
 */
public class ConcurrentBoardIO {

	public ConcurrentBoardIO() {
	}

	/**
	 * Reads the board files in parallel.
	 *
	 * @param files the board files
	 * @param logProgress if true, each board read is logged
	 * @return one ManagedBoard per file, in the order of files; a file that could not be read as a
	 * board gives a ManagedBoard without names and dimensions
	 */
	public Vector<ManagedBoard> readManagedBoards(File[] files, final boolean logProgress) {
		int threads = Math.max(1, Math.min(files.length, Runtime.getRuntime().availableProcessors()));
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		List<Future<ManagedBoard>> results = new ArrayList<Future<ManagedBoard>>(files.length);
		try {
			for (final File file : files) {
				results.add(pool.submit(new Callable<ManagedBoard>() {
					public ManagedBoard call() {
						return readManagedBoard(file, logProgress);
					}
				}));
			}
			Vector<ManagedBoard> boards = new Vector<ManagedBoard>(files.length);
			for (Future<ManagedBoard> result : results) {
				try {
					boards.add(result.get());
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				catch (ExecutionException e) {
					// readManagedBoard catches what reading throws
					throw new IllegalStateException(e.getCause());
				}
			}
			return boards;
		}
		finally {
			pool.shutdownNow();
		}
	}

	/**
	 * Reads one board file into a ManagedBoard.
	 *
	 * @param file the board file
	 * @param logProgress if true, the board read is logged
	 * @return the managed board; without names and dimensions if the file could not be read
	 */
	public static ManagedBoard readManagedBoard(File file, boolean logProgress) {
		BoardShape board = null;
		try {
			board = BoardIO.readBoardFile(file);
		}
		catch (Exception e) {
			Aku.log.warning("Unable to read board " + file.getAbsolutePath() + ": " + e);
		}
		if (logProgress && board != null) {
			Aku.log.info("Read board " + file.getAbsolutePath());
		}
		return new ManagedBoard(file, board);
	}
}
