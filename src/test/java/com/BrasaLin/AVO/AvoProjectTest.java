package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.SoldeBex.Shared.SharedApplicationData;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvoProjectTest
{
	@TempDir
	File dir;

	@Test
	void aProjectFolderThatDoesNotExistLeavesNoProjectLoaded() throws Exception
	{
		SharedApplicationData.singleton(() -> dir.getPath() + File.separator);
		AvoProject avo = new AvoProject();
		assertThrows(Exception.class, () -> avo.loadProject("missing" + System.nanoTime()));
		// another project can be loaded: the refusal of a second load keys on the loaded name
		assertNull(avo.projectName);
	}
}
