/*
 * Command-line entry point that loads the matrix stored in the given file with loadMatD and prints
 * it. With -v it prints the shape first.
 */
package uni.apps
import uni.*

object MatrixFromCsv:
  var verbose       = false
  private var infile = ""

  def usage(m: String = ""): Nothing =
    val msg = Seq("", "<filename>    ; input")
    if m.nonEmpty then System.err.print(s"$m\n")
    System.err.print(s"usage: $progName <options>\n")
    msg.filter(_.nonEmpty).foreach(x => System.err.print(s"$x\n"))
    exitFn(1)

  def main(args: Array[String]) =
    eachArg(args.toSeq, usage) {
      case "-v"    => verbose = true
      // Any argument naming an existing file becomes the input, so when several are given the last
      // one wins.
      case f if isFile(asPath(f)) =>
        infile = f
      case x => usage(s"unrecognized arg [$x]")
    }

    // Reached only when no argument named an existing file.
    if infile.isEmpty then usage()

    val p = asPath(infile)
    if !isFile(p) then usage(s"not found: ${posx(p)}")

    val m = loadMatD(p)
    if verbose then println(s"shape: ${m.shape}")
    println(m)
