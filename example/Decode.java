/*
 * Prints, for each path argument, the whole file's bytes decoded by a fresh StringDecoder.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import ru.dalvibex.ref.ensaen.free.StringDecoder;

public class Decode {
	public static void main(String[] args) throws Exception {
		for (String path : args)
			System.out.println(new StringDecoder().decode(Files.readAllBytes(Paths.get(path))));
	}
}
