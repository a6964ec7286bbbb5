/*
 * JUnit tests that run the apps' mains and argument handling. stdout captures what they print.
 * Exit and Usage are thrown instead of ending the JVM, so statuses and messages can be asserted.
 * restore puts the real exiting exitFn back after each test, because several tests replace it.
 */
package uni

import java.io.ByteArrayOutputStream
import java.nio.file.Files
import org.junit.Assert.*
import org.junit.{After, Test}
import uni.apps.*

/**
 * Thrown by a test's replacement exitFn so the status can be caught and compared.
 */
case class Exit(status: Int) extends RuntimeException
case class Usage(msg: String) extends RuntimeException

/**
 * Console.withOut redirects Console output only while body runs, then returns whatever was
 * written.
 */
def stdout(body: => Unit): String =
  val buf = ByteArrayOutputStream()
  Console.withOut(buf)(body)
  buf.toString

class AppsTest:
  @After def restore(): Unit = exitFn = status => sys.exit(status)

  @Test def prognameNamesTheProgram(): Unit =
    val cmd = sys.props("sun.java.command")
    // progName is derived from this property, so it is set for the run and restored in the finally
    // block.
    sys.props("sun.java.command") = "uni.apps.Progname arg"
    try
      val out = stdout(Progname.main(Array()))
      for name <- Seq("progName", "mainName", "progCmnd") do
        assertTrue(out, out.linesIterator.exists(_.matches(s"$name +: Progname")))
    finally sys.props("sun.java.command") = cmd

  @Test def matDCheckPrintsRightResults(): Unit =
    val out = stdout(MatDCheck.main(Array())).linesIterator.toSeq
    for line <- Seq("result: 3x4 [[1.0, 2.0, 3.0, 4.0], [1.0, 2.0, 3.0, 4.0], [1.0, 2.0, 3.0, 4.0]]",
      "matMult: 2x2 [[2.0, 2.0], [2.0, 2.0]]", "det_A: -2.0", "filtered: 1x3 [[2.0, 3.0, 4.0]]",
      "hstacked: 2x4 [[1.0, 1.0, 1.0, 0.0], [1.0, 1.0, 0.0, 1.0]]", "med: 2.5", "pct: 3.25",
      "m: 3x4 [[0.0, 0.0, 0.0, 0.0], [4.0, 4.0, 4.0, 4.0], [8.0, 8.0, 8.0, 8.0]]") do
      assertTrue(line, out.contains(line))
    // Drops "x: " and a one-digit shape label up to "[[", along with the closing "]]", leaving the
    // two solved values. These are compared within a tolerance.
    val x = out.find(_.startsWith("x: ")).get.drop(9).stripSuffix("]]").split(", ").map(_.toDouble)
    assertArrayEquals(Array(-4.0, 4.5), x, 1e-12)

  @Test def matrixFromCsvPrintsTheFileOrUsage(): Unit =
    val csv = Files.createTempFile("m", ".csv")
    Files.writeString(csv, "1,2\n3,4\n")
    assertEquals("shape: (2,2)\n2x2 [[1.0, 2.0], [3.0, 4.0]]\n", stdout(MatrixFromCsv.main(Array("-v", csv.toString))))
    // The valid file has already been printed. From here on, an exit throws Exit, so the missing
    // file's status 1 can be caught.
    exitFn = status => throw Exit(status)
    assertEquals(Exit(1), assertThrows(classOf[Exit], () => MatrixFromCsv.main(Array("/no/such.csv"))))

  @Test def argumentRules(): Unit =
    var (n, f, hooked) = (0, "", false)
    hook = () => hooked = true
    // Usage throws with its message, so each refused input can be compared with the expected text.
    def parse(args: String*) = eachArg(args, m => throw Usage(m)) {
      // nextInt consumes "3", so eachArg does not treat it as an arg of its own.
      case "-n" => n = nextInt
      case "-f" => assertEquals("x", peekNext); f = consumeNext
    }
    parse("-n", "3", "-f", "x")
    assertEquals((3, "x", true), (n, f, hooked))
    def refused(args: String*) = assertThrows(classOf[Usage], () => parse(args*)).msg
    assertEquals("missing value after [-n]", refused("-n"))
    assertEquals("not a number [y] after [-n]", refused("-n", "y"))
    assertEquals("unrecognized arg [-z]", refused("-z"))
    exitFn = status => throw Exit(status)
    assertEquals(Exit(1), assertThrows(classOf[Exit], () => _usage("bad")))

  @Test def failFastReturnsTheFirstFailingStatus(): Unit =
    var ran = false
    // The test expects the status of the first nonzero orFail, 3, and expects the rest of the
    // block, including ran = true, not to run.
    assertEquals(3, failFast { orFail(0, "ok"); orFail(3, "third"); ran = true; 0 })
    assertFalse(ran)
    assertEquals(0, failFast(orFail(0, "ok")))
    var msg = ""
    assertEquals(5, orElse(5)(msg = _))
    assertEquals(("exit status: 5", 2), (msg, !!(2, "two")))
