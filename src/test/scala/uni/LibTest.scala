/*
 * JUnit tests of the matrix library, CSV loading, the three-pass filter's procedures, mount-table
 * path translation, cksum, merge and groupBy. same compares two matrices by exact shape and by
 * data within 1e-9.
 */
package uni

import java.nio.file.Files
import org.junit.Assert.*
import org.junit.Test
import uni.data.*
import uni.data.Mat.*
import uni.stats.Tprf3

class LibTest:
  private def same(a: MatD, b: MatD) =
    assertEquals(a.shape, b.shape)
    assertArrayEquals(b.data, a.data, 1e-9)

  @Test def broadcastingMasksAndSlices(): Unit =
    val m = MatD((1, 2, 3), (4, 5, 6))
    same(m + MatD.row(10, 20, 30), MatD((11, 22, 33), (14, 25, 36)))
    // T(MatD.row(1, -1)) is a 2x1 column, so it scales row 0 by 1 and row 1 by -1.
    same(m * T(MatD.row(1, -1)), MatD((1, 2, 3), (-4, -5, -6)))
    // A 1x2 row cannot broadcast over 3 columns, so the require throws.
    assertThrows(classOf[IllegalArgumentException], () => m + MatD.row(1, 2))
    same(m(m.gt(2)), MatD.row(3, 4, 5, 6))
    // The masked update overwrites 1 and 2 in m itself.
    m(m.lt(3)) = 0
    same(m, MatD((0, 0, 3), (4, 5, 6)))
    // arange(0, 7) is a single row holding 0 to 6, and 1 until 7 by 3 picks columns 1 and 4.
    same(MatD.arange(0, 7)(::, 1 until 7 by 3), MatD.row(1, 4))
    same(m(1, 0 until 3 by 2), MatD.row(4, 6))
    // At 50, pos = 1.5, so the result is 2 + (5 - 2)·0.5 = 3.5. At 100, it clamps to the last
    // value, 7.
    assertEquals(Seq(1.75, 3.5, 7.0), Seq(25, 50, 100).map(MatD.row(1, 2, 5, 7).percentile(_)))
    val (q, r) = qrDecomposition(MatD((1, 2), (3, 4)))
    same(q ~@ r, MatD((1, 2), (3, 4)))

  @Test def loadMatDReadsNan(): Unit =
    val csv = Files.createTempFile("nan", ".csv")
    Files.writeString(csv, "1.5,nan\n-2,3e2\n")
    val m = loadMatD(csv)
    assertEquals((2, 2), m.shape)
    assertTrue(m(0, 1).isNaN)
    assertEquals(Seq(1.5, -2.0, 300.0), flatten(m).filterNot(_.isNaN))

  @Test def tprf3Procedures(): Unit =
    val rnd = util.Random(3)
    val f = MatD.tabulate(40, 2)((_, _) => rnd.nextGaussian())
    // Builds X and y from the same two random factors plus noise, so the filter has structure to
    // recover.
    val X = f ~@ MatD.tabulate(2, 5)((_, _) => rnd.nextGaussian()) + MatD.randn(40, 5) * 0.3
    val y = f ~@ T(MatD.row(1, -0.5)) + MatD.randn(40, 1) * 0.2
    val Z = f + MatD.randn(40, 2) * 0.2
    // "IS Full" predicts the rows it was fitted on, so its forecasts equal y_hat.
    same(Tprf3.estimate3prf(y, X, Right(Z), "IS Full").forecasts, Tprf3.t3prf(y, X, Z).y_hat)
    // Left(1) folds over an empty range, so the only proxy is y itself, which is the same as
    // passing Right(y).
    same(Tprf3.estimate3prf(y, X, Left(1), "OOS Cross Val").forecasts,
      Tprf3.estimate3prf(y, X, Right(y), "OOS Cross Val").forecasts)
    val rec = Tprf3.estimate3prf(y, X, Right(Z), "OOS Recursive", start = (30, 0)).forecasts
    // With start = (30, 0), only rows 30 to 39 get forecasts, and rows 0 to 29 stay NaN.
    assertEquals(0 until 30, (0 until 40).filter(rec(_, 0).isNaN))
    val e = assertThrows(classOf[IllegalArgumentException], () => Tprf3.estimate3prf(y, X, Right(Z), "OOS Other"))
    assertTrue(e.getMessage.contains("OOS Other"))

  /**
   * Installs the given mount lines and test user for the checks, then restores the configuration.
   * After that, an absolute posix path is expected to come back unchanged.
   */
  private def translated(lines: String*)(paths: (Seq[String], String)*) =
    withMountLines(lines, UserInfo("alice", "C:/Users/alice", "C:/work"))
    try for (p, win) <- paths do assertEquals(win, posx(Paths.get(p.head, p.tail*)))
    finally resetConfig()
    assertEquals("/etc/hosts", posx(Paths.get("/etc/hosts")))

  /**
   * "C: on /c" makes the drive prefix "/", so /D/x matches the drive pattern and gives D:/x.
   * /bin/ls uses the longer /bin mount before /. Only the first part, /c/data, is translated
   * before x.csv is joined. rel/x is not absolute, so it is left as it is.
   */
  @Test def msysMountLines(): Unit = translated(
    "C:/msys64 on / type ntfs (binary,noacl,auto)",
    "C:/msys64/usr/bin on /bin type ntfs (binary,noacl,auto)",
    "C: on /c type ntfs (binary,noacl,posix=0,user,noumount,auto)")(
    Seq("/etc/hosts") -> "C:/msys64/etc/hosts", Seq("/bin/ls") -> "C:/msys64/usr/bin/ls",
    Seq("/c/data", "x.csv") -> "C:/data/x.csv", Seq("/D/x") -> "D:/x", Seq("~/notes") -> "C:/Users/alice/notes",
    Seq("rel/x") -> "rel/x")

  /**
   * "/cygdrive/c" minus its last two characters gives the prefix "/cygdrive". Here /c/data is not
   * a drive path, so it falls through to the root mount.
   */
  @Test def cygwinMountLines(): Unit = translated(
    "C:/cygwin64 on / type ntfs (binary,auto)", "C: on /cygdrive/c type ntfs (binary,posix=0,user,noumount,auto)")(
    Seq("/cygdrive/c/data") -> "C:/data", Seq("/c/data") -> "C:/cygwin64/c/data", Seq("/usr/bin") -> "C:/cygwin64/usr/bin")

  @Test def cksumAsTheCommandPrints(): Unit =
    for (s, sum) <- Seq("123456789" -> (930766865L, 9L), "" -> (4294967295L, 0L),
        "a" * 300 -> (1664553091L, 300L)) do
      // The array form and the iterator form must give the same (crc, count) pair.
      assertEquals(sum, cksum(s.getBytes))
      assertEquals(sum, cksum(s.getBytes.iterator))

  @Test def mergeJoinsOnKeys(): Unit =
    val a = MatD((1, 10), (2, 20))
    val b = MatD((1, 100), (1, 101), (3, 300))
    // Key 1 matches two right rows and key 2 matches none, so the inner join keeps just those two
    // rows.
    same(merge(a, b), MatD((1, 10, 100), (1, 10, 101)))
    val left = merge(a, b, how = JoinType.Left)
    same(left(0 until 2, ::), MatD((1, 10, 100), (1, 10, 101)))
    // With Left, the unmatched key-2 row is kept, and NaN fills its right-hand column.
    assertEquals(Seq(2.0, 20.0), flatten(left(2, 0 until 2)))
    assertTrue(left(2, 2).isNaN)

  @Test def groupByAggregates(): Unit =
    val m = MatD((2, 1, 5), (1, 4, 6), (2, 3, 7))
    // Key 2 appears first, so its row comes first: the sums are 1+3 = 4 and 5+7 = 12, and the
    // means are 2 and 6.
    same(groupBy(m, 0, AggOp.Sum), MatD((2, 4, 12), (1, 4, 6)))
    same(groupBy(m, 0, AggOp.Mean), MatD((2, 2, 6), (1, 4, 6)))
