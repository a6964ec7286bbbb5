package uni

import scala.util.boundary

def !!(status: Int, msg: String): Int =
  if status != 0 then eprintln(s"$msg [$status]")
  status

def orElse(status: Int)(f: String => Unit): Int =
  if status != 0 then f(s"exit status: $status")
  status

/**
 * A nonzero status prints msg, then breaks out so the enclosing failFast returns that status.
 */
def orFail(status: Int, msg: String)(using boundary.Label[Int]): Int =
  if status != 0 then
    eprintln(s"$msg [$status]")
    boundary.break(status)
  status

// Runs body; a failing orFail inside it returns its status from here.
def failFast(body: boundary.Label[Int] ?=> Int): Int =
  boundary(body)
