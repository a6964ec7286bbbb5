package uni

import scala.sys.process.*

def eprintln(msg: String): Unit = System.err.println(msg)

val isWin: Boolean = sys.props("os.name").toLowerCase.startsWith("windows")

/** Set to print what the paths configuration does. */
var verboseUni = false

/** The output of a finished command. */
case class Ran(out: Seq[String]):
  def lines(): Seq[String] = out

def run(cmd: String*): Ran = Ran(Proc.lazyLines(cmd*).toList)

object Proc:
  /** The command's output lines, read as they are asked for; a failing status is not an error. */
  def lazyLines(cmd: String*): LazyList[String] = Process(cmd).lazyLines_!
