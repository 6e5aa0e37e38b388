: Stand-in for a downloadable application: written for sh through the cmd.exe stand-in.
echo Demo Tool ran > tool_ran.txt
