package calneza.com.yunshow.glview;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The model files as the viewer reads them (DataIO.ReadAss), and the split of a mesh too big for short indices. */
public class DataIOTest {

    private static final File SEED_MODEL = new File(System.getProperty("stub.seed", "stubs/seed"), "oss/calneza-model/3dmodel/face_a.dat");

    @Test
    public void readAssTellsWhetherTheWholeFileWasRead() throws Exception {
        assertTrue(new DataIO().ReadAss(SEED_MODEL.getPath()));
        assertFalse(new DataIO().ReadAss(new File("target/no-such-model.dat").getPath()));
        File cut = new File("target/cut-model.dat");
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(SEED_MODEL.toPath()), 9));   // a count, no records
        assertFalse(new DataIO().ReadAss(cut.getPath()));
    }

    @Test
    public void splitMeshGivesThePartAboveTheLimitRoomForTheLowVerticesThatItsTrianglesShare() {
        int numVert = 131000, mixed = 200;
        DataIO io = new DataIO();
        io.MeshData.NumVert = numVert;
        io.MeshData.pVertex = new float[numVert * 3];
        for (int i = 0; i < io.MeshData.pVertex.length; i++) io.MeshData.pVertex[i] = i;
        io.MeshData.pColor = new float[numVert * 4];
        io.MeshData.NumCell = mixed;
        io.MeshData.pTriangle = new int[mixed * 3];
        for (int k = 0; k < mixed; k++) {   // two low corners of its own and one high one
            io.MeshData.pTriangle[k * 3] = 2 * k;
            io.MeshData.pTriangle[k * 3 + 1] = 2 * k + 1;
            io.MeshData.pTriangle[k * 3 + 2] = 70000 + k;
        }

        assertEquals(0, io.SplitMesh());
        Data high = io.desperateData[1];
        assertEquals(numVert - 65530 + 2 * mixed, high.NumVert);
        assertEquals(mixed, high.NumCell);
        int last = mixed - 1;
        assertEquals(io.MeshData.pVertex[(2 * last + 1) * 3], high.pVertex[high.pTriangle[last * 3 + 1] * 3], 0f);
        assertEquals(70000 + last - 65530, high.pTriangle[last * 3 + 2]);
    }
}
